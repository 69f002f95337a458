/*
 * Keeps a processing-status view current by reading counts from the shared
 * TransactionActionProcessor and forwarding its progress callbacks. init must run before
 * attachView, because attachView uses the processor right away when loading the first counts.
 * attachView also registers this object with the processor and the transaction cache. release
 * unregisters both, while detachView only drops the view. The cache callbacks are empty, so only
 * processor results and refresh calls reach the view.
 */
package com.belrazo.mepsdk.transaction;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.flow.transaction.details.TransactionActionProcessor;
import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.core.TransactionListener;
import com.belrazo.util.Log;

import java.util.Collection;

public class ProcessPresenterImpl implements TransactionActionProcessor.ProcessListener,
        TransactionListener<UserBinderTransaction>,
        ProcessContract.ProcessPresenter {
    private static final String TAG = "c";

    private TransactionActionProcessor processManager;
    private TransactionBoardCache cache;
    private ProcessContract.ProcessView view;

    @Override
    public void init(Void args) {
        processManager = TransactionActionProcessor.getInstance();
        cache = CoreManager.getInstance().getTransactionBoardCache();
    }

    @Override
    public void release() {
        // Null checks let release run even if init never did.
        if (processManager != null) {
            processManager.removeListener(this);
        }

        if (cache != null) {
            cache.removeTransactionListener(this);
        }
    }

    @Override
    public void attachView(ProcessContract.ProcessView view) {
        this.view = view;

        if (cache != null) {
            cache.addTransactionListener(this);
        }

        if (processManager != null) {
            processManager.addListener(this);
        }

        loadProcessingInfo();
    }

    @Override
    public void retry() {
        if (processManager != null) {
            processManager.retryFailedActions();
        }
    }

    @Override
    public void refresh() {
        loadProcessingInfo();
    }


    /**
     * When every item is accounted for (total equals completed plus failed), it reports zeros,
     * which the view treats as nothing to show. Counts 5,3,2 become 0,0,0, while 5,3,1 are passed
     * through.
     */
    private void loadProcessingInfo() {
        Log.d(TAG, "getProcessingInfo");
        // counts: total, completed, failed
        int[] counts = processManager.getProgressCounts();
        if (counts[0] != (counts[1] + counts[2])) {
            if (view != null) {
                view.updateProcessView(counts[0], counts[1], counts[2]);
            }
        } else {
            if (view != null) {
                view.updateProcessView(0, 0, 0);
            }
        }
    }

    @Override
    public void detachView() {
        view = null;
    }

    @Override
    public void onProcessResult(final int total, final int completed, final int failed) {
        Log.d(TAG, "onProcessResult");
        if (view != null) {
            view.updateProcessView(total, completed, failed);
        }
    }

    @Override
    public void onCreated(Collection<UserBinderTransaction> items) {

    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> items) {

    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> items) {

    }
}
