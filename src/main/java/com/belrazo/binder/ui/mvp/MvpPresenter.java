/*
 * Every method has an empty default, so an implementation overrides only the calls of the
 * lifecycle that drives it. The start data D reaches it through initialize or init, and the view V
 * through attachView or onViewCreate.
 */
package com.belrazo.binder.ui.mvp;

/**
 * A presenter of view {@code V}; {@code D} is the data it starts from. A presenter is driven either
 * by attachView/detachView or by initialize/onViewCreate/onViewDestroy/cleanup, with init/release
 * around either; it implements the calls it is driven by, the others do nothing.
 */
public interface MvpPresenter<V extends MvpView, D> {
    default void attachView(V view) {
    }

    default void detachView() {
    }

    default void initialize(D data) {
    }

    default void onViewCreate(V view) {
    }

    default void onViewDestroy() {
    }

    default void cleanup() {
    }

    default void init(D data) {
    }

    default void release() {
    }
}
