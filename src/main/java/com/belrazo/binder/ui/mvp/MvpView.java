/*
 * The calls a presenter makes on its view to show loading and failure.
 */
package com.belrazo.binder.ui.mvp;

/**
 * A view driven by a presenter.
 */
public interface MvpView {
    void showProgress();

    void hideProgress();

    void showError(String errMsg);
}
