package com.belrazo.binder.ui.mvp;

/**
 * A presenter of view {@code V}; {@code D} is the data it starts from.
 */
public interface MvpPresenter<V extends MvpView, D> {
    void attachView(V view);

    void detachView();
}
