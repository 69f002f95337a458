/*
 * Shows a transaction's details with a step progress view and redraws that view whenever
 * TransactionActionProcessor reports progress. newInstance packs the transaction and its binder id
 * into arguments. onCreate restores them, sets up the presenters and the binder's chat controller,
 * and registers with the processor until onDestroy. If the transaction is deleted while the app is
 * in the foreground, an alert appears whose dismiss button navigates back.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;

import com.belrazo.binder.model.entity.BinderFeed;
import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.common.ForegroundTracker;
import com.belrazo.binder.ui.flow.FlowDetailsController;
import com.belrazo.binder.ui.flow.TransactionPresenter;
import com.belrazo.binder.ui.flow.transaction.BaseTransactionDetailsFragment;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsController;
import com.belrazo.binder.ui.util.MXAlertDialog;
import com.belrazo.binder.ui.vo.BinderTransactionVO;
import com.belrazo.common.framework.R;
import com.belrazo.sdk.chat.impl.ChatControllerImpl;
import com.belrazo.sdk.common.impl.ActionListenerManager;

import org.parceler.Parcels;

public class TransactionDetailsFragment extends BaseTransactionDetailsFragment implements TransactionActionProcessor.ProcessListener {
    public static final String TAG = "h";

    private TransactionActionProcessor processor;

    /**
     * The transaction is wrapped in a BinderTransactionVO through Parceler. The binder id is
     * stored separately and drives the presenter and chat controller setup in onCreate.
     */
    public static TransactionDetailsFragment newInstance(UserBinderTransaction transaction) {
        TransactionDetailsFragment fragment = new TransactionDetailsFragment();
        BinderTransactionVO vo = new BinderTransactionVO();
        vo.setTransaction(transaction);
        Bundle bundle = new Bundle();
        bundle.putParcelable("BinderTransactionVO", Parcels.wrap(vo));
        bundle.putString("binderId", transaction.getBinderId());
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        if (getArguments().containsKey("BinderTransactionVO")) {
            BinderTransactionVO vo = Parcels.unwrap(getArguments().getParcelable("BinderTransactionVO"));
            flowObject = vo.getTransaction();
        }

        String binderId = null;
        if (getArguments().containsKey("binderId")) {
            binderId = getArguments().getString("binderId");
        }
        // Without a binder id, no flow presenter or chat config is set up and the presenter gets
        // no binder id.
        if (binderId != null) {
            flowPresenter = new TransactionPresenter(this, mPermissionHelper, this, this);
            flowPresenter.init(binderId);

            // chatConfig stays unset when no chat controller is registered for this binder.
            chatController = (ChatControllerImpl)ActionListenerManager.getInstance().getObject(binderId, "ChatController");
            if (chatController != null) {
                chatConfig = chatController.getChatConfig();
            }


            presenter.setBinderId(binderId);
        }

        // Registration makes every processor progress update redraw this screen through
        // onProcessResult, until onDestroy.
        processor = TransactionActionProcessor.getInstance();
        processor.addListener(this);
        presenter.setTransaction(flowObject);
    }

    @Override
    public void onDestroy() {
        // Balances addListener in onCreate; without it, the processor singleton would keep calling
        // onProcessResult on a destroyed fragment.
        processor.removeListener(this);
        super.onDestroy();
    }

    @Override
    protected TransactionDetailsController createTransactionController() {
        return createProgressController();
    }

    /**
     * Inflates a fresh layout on every call and replaces detailsController, so each of the two
     * factory methods below that is invoked yields its own controller.
     */
    protected TransactionProgressController createProgressController() {
        View root = LayoutInflater.from(getActivity()).inflate(R.layout.layout_transaction_details_v3, null, false);
        detailsController = new TransactionProgressController(getContext(), root,  this, this);
        return (TransactionProgressController)detailsController;
    }

    @Override
    public void onFeedUpdated(BinderFeed entity) {
        // The feed's related object replaces flowObject before the base class handles the update,
        // so the base class and the presenter both see the new transaction.
        if (entity != null) {
            flowObject = (BinderTransaction) entity.getRelatedObject();
        }
        super.onFeedUpdated(entity);

        if (presenter != null) {
            presenter.onTransactionUpdated();
        }
    }

    @Override
    protected FlowDetailsController createController() {
        return createProgressController();
    }

    @Override
    public void onTransactionChanged() {
        // Changes that arrive while the app is in the background are dropped entirely: they cause
        // neither a redraw nor an alert.
        if (ForegroundTracker.getInstance().isForeground()) {
            BinderTransaction t = (BinderTransaction) flowObject;
            if (t.getState() == BinderTransaction.STATE_DELETED) {
                showDeletedAlert();
            } else {
                super.onTransactionChanged();
            }
        }
    }

    public void showDeletedAlert() {
        // Returns when the fragment is detached, because the dialog needs a context.
        if (getActivity() == null) {
            return;
        }
        MXAlertDialog.showAlert(getContext(), getString(R.string.This_transaction_has_been_deleted), R.string.Dismiss, new MXAlertDialog.OnButtonClickListener() {
            @Override
            public void onButtonClick() {
                navigateBack();
            }
        });
    }

    @Override
    public void onProcessResult(int total, int done, int failure) {
        if (detailsController != null) {
            detailsController.updateView();
        }
    }
}
