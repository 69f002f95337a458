/*
 * Follows the binder's transaction board for one page. init stores the binder id and registers
 * with the core's board cache, and release unregisters. Created and updated transactions of that
 * binder become a BinderFeed for the listener, while deleted ones call the view's
 * onTransactionChanged. Callbacks for other binders, or ones that arrive after the fragment has
 * left, are dropped.
 */
package com.belrazo.binder.ui.flow;

import android.support.v4.app.Fragment;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsContract;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.core.CoreManager;
import com.belrazo.core.TransactionBoardCache;
import com.belrazo.core.TransactionListener;
import com.belrazo.isdk.SdkClient;

import java.util.Collection;

/**
 * Follows a binder's transaction board while its page shows: an update goes to the listener as a
 * feed entry about the transaction, a deletion to the view as a change.
 */
public class TransactionPresenter implements TransactionListener<UserBinderTransaction> {
    private final Fragment fragment;
    private final FlowDetailsController.Listener listener;
    private final TransactionDetailsContract.TransactionDetailsView view;
    /**
     * Null before init, or when CoreManager has no board cache; in that case no callback ever
     * arrives.
     */
    private TransactionBoardCache cache;
    private String binderId;

    /** @param permissionHelper the page's permission helper; a transaction asks for none */
    public TransactionPresenter(Fragment fragment, PermissionHelper<?> permissionHelper,
                                FlowDetailsController.Listener listener,
                                TransactionDetailsContract.TransactionDetailsView view) {
        this.fragment = fragment;
        this.listener = listener;
        this.view = view;
    }

    /**
     * Call once per page. The cache holds this presenter, and through it the fragment, until
     * release runs.
     */
    public void init(String binderId) {
        this.binderId = binderId;
        cache = CoreManager.getInstance().getTransactionBoardCache();
        if (cache != null) {
            cache.addTransactionListener(this);
        }
    }

    /**
     * Pair it with init, typically when the page is destroyed. Without a cache this does nothing.
     */
    public void release() {
        if (cache != null) {
            cache.removeTransactionListener(this);
        }
    }

    @Override
    public void onCreated(Collection<UserBinderTransaction> created) {
        // A newly created transaction is handled just like an update.
        onUpdated(created);
    }

    @Override
    public void onUpdated(Collection<UserBinderTransaction> updated) {
        for (UserBinderTransaction transaction : updated) {
            // The isAdded check drops callbacks that reach a fragment which is no longer attached.
            if (transaction.getBinderId().equals(binderId) && fragment.isAdded()) {
                // Each matching transaction yields its own feed. For example, three updated
                // transactions of this binder call onFeedUpdated three times.
                listener.onFeedUpdated(new BinderFeed(new BinderTransaction(SdkClient.getInstance(),
                        binderId, transaction.getTransactionId())));
            }
        }
    }

    @Override
    public void onDeleted(Collection<UserBinderTransaction> deleted) {
        for (UserBinderTransaction transaction : deleted) {
            if (transaction.getBinderId().equals(binderId) && fragment.isAdded()) {
                // The view is called once per matching deletion, so two deleted transactions of
                // this binder redraw it twice.
                view.onTransactionChanged();
            }
        }
    }
}
