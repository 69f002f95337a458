/*
 * The base of a page that shows one transaction. onCreate sets up a DetailsPresenter. onCreateView
 * has the subclass create the controller, binds it to flowObject, draws it and returns its view.
 * Board and presenter callbacks rebind the controller, and onTransactionChanged also redraws it. A
 * pressed action is handed to TransactionActionProcessor before the page redraws, and onDestroy
 * releases the flow presenter.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.base.BaseFragment;
import com.belrazo.binder.ui.flow.FlowDetailsController;
import com.belrazo.binder.ui.flow.TransactionPresenter;
import com.belrazo.binder.ui.flow.transaction.details.TransactionActionProcessor;
import com.belrazo.binder.ui.util.permission.PermissionHelper;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;

/**
 * A page showing one transaction of a binder (the flow object): its controller draws it, the
 * flow presenter follows the binder's board, and a pressed step button goes to the
 * {@link TransactionActionProcessor}.
 */
public abstract class BaseTransactionDetailsFragment extends BaseFragment implements FlowDetailsController.Listener,
        TransactionDetailsController.Listener, TransactionDetailsContract.TransactionDetailsView {
    /**
     * Must be set by the subclass before onCreateView, since the controller binds it straight
     * away. onActionClicked casts it to BinderTransaction.
     */
    protected Object flowObject;
    /**
     * Null unless a subclass creates it; onDestroy releases it only when it is set.
     */
    protected TransactionPresenter flowPresenter;
    protected final PermissionHelper<Fragment> mPermissionHelper = PermissionHelper.create(this);
    protected ChatControllerImpl chatController;
    protected Bundle chatConfig;
    protected TransactionDetailsContract.TransactionDetailsPresenter presenter;
    /**
     * Null until onCreateView. The callbacks check for null because they can arrive before the
     * view exists.
     */
    protected FlowDetailsController detailsController;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The presenter calls back into this page through TransactionDetailsView.
        presenter = new DetailsPresenter(this);
    }

    protected abstract TransactionDetailsController createTransactionController();

    /**
     * The default controller is the subclass's transaction controller.
     */
    protected FlowDetailsController createController() {
        return createTransactionController();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Each view creation builds a new controller, binds it to the current flowObject and draws
        // it once.
        detailsController = createController();
        detailsController.setFlowObject(flowObject);
        detailsController.updateView();
        return detailsController.getContentView();
    }

    @Override
    public void onDestroy() {
        // Released before super, so board callbacks stop before the fragment is torn down.
        if (flowPresenter != null) {
            flowPresenter.release();
        }
        super.onDestroy();
    }

    /** The flow object is already the new one. */
    @Override
    public void onFeedUpdated(BinderFeed entity) {
        if (detailsController != null) {
            detailsController.setFlowObject(flowObject);
        }
    }

    @Override
    public void onTransactionChanged() {
        if (detailsController != null) {
            // Rebinding before redrawing makes updateView use the current flowObject.
            detailsController.setFlowObject(flowObject);
            detailsController.updateView();
        }
    }

    @Override
    public void onActionClicked(BinderTransaction.TransactionStep step, BinderTransaction.TransactionAction action) {
        // The step is processed first, so the redraw after it shows the result.
        TransactionActionProcessor.getInstance().processStep((BinderTransaction) flowObject, step, action);
        detailsController.updateView();
    }

    protected void navigateBack() {
        FragmentManager fm = getFragmentManager();
        // If this page was pushed on the back stack, it is popped; otherwise the whole host
        // activity closes.
        if (fm != null && fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        } else if (getActivity() != null) {
            getActivity().finish();
        }
    }

    /**
     * Forwards updates to the view only once both the binder id and the transaction have been set.
     */
    private static class DetailsPresenter implements TransactionDetailsContract.TransactionDetailsPresenter {
        private final TransactionDetailsContract.TransactionDetailsView view;
        private String binderId;
        private Object transaction;

        DetailsPresenter(TransactionDetailsContract.TransactionDetailsView view) {
            this.view = view;
        }

        @Override
        public void setBinderId(String binderId) {
            this.binderId = binderId;
        }

        @Override
        public void setTransaction(Object transaction) {
            this.transaction = transaction;
        }

        /** The view hears of changes once it shows a binder's transaction. */
        @Override
        public void onTransactionUpdated() {
            if (binderId != null && transaction != null) {
                view.onTransactionChanged();
            }
        }
    }
}
