/*
 * Adds presenter wiring to BaseFragment and implements the MvpView progress and error display
 * against the hosting activity.
 */
package com.belrazo.binder.ui.base;

import com.belrazo.binder.ui.common.ProgressIndicator;
import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.mepsdk.R;

/**
 * A fragment driven by a presenter that the subclass sets: the presenter hears of the view's end
 * and is cleaned up with the fragment. Progress and errors are shown the SDK's common way.
 */
public abstract class MvpFragment<P extends MvpPresenter> extends BaseFragment implements MvpView {
    protected P presenter;

    @Override
    public void showProgress() {
        ProgressIndicator.show(getActivity());
    }

    @Override
    public void hideProgress() {
        ProgressIndicator.hide();
    }

    @Override
    public void showError(String errMsg) {
        MXAlertDialog.showAlert(getActivity(), null, errMsg, R.string.OK, null);
    }

    @Override
    public void onDestroyView() {
        if (presenter != null) {
            // Called before BaseFragment tears down the view, so the presenter can still reach it.
            presenter.onViewDestroy();
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        if (presenter != null) {
            // Cleanup waits for onDestroy, after onViewDestroy. A presenter therefore survives a
            // view that is rebuilt while the fragment itself stays.
            presenter.cleanup();
        }
        super.onDestroy();
    }
}
