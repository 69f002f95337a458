/*
 * Stores the attached view untyped. Subclasses cast mView, and it is null until attachView is
 * called.
 */
package com.belrazo.binder.ui.mvp;

/**
 * Keeps the attached view.
 */
public abstract class BasePresenter {
    protected Object mView;

    public void attachView(Object view) {
        mView = view;
    }
}
