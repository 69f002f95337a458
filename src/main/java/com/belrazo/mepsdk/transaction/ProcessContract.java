/*
 * Pairs a view that shows total, completed and failed processing counts with a presenter that
 * retries or refreshes.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.ui.mvp.MvpPresenter;
import com.belrazo.binder.ui.mvp.MvpView;

public interface ProcessContract {
    interface ProcessView extends MvpView {
        void updateProcessView(final int total, final int completed, final int failed);

    }

    interface ProcessPresenter extends MvpPresenter<ProcessView, Void> {
        void retry();
        void refresh();
    }
}
