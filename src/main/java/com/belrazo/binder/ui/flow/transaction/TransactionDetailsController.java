/*
 * Binds a BinderTransaction to the details layout. The constructor looks up the title, progress,
 * steps, action area and two buttons, and listens to the buttons itself. setFlowObject sets the
 * title, and updateView redraws the default view of one text row per step. showActions puts a
 * step's actions on the buttons, keeping the action in each button's tag, so a click reports that
 * step and action to eventListener.
 */
package com.belrazo.binder.ui.flow.transaction;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.flow.FlowDetailsController;
import com.belrazo.binder.ui.widget.LoadingView;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.common.framework.R;

/**
 * Shows a transaction: its title, progress, steps and the buttons of the step that waits for an
 * action; a button press goes to the event listener.
 */
public class TransactionDetailsController extends FlowDetailsController {
    /** Hears the buttons of a step. */
    public interface Listener {
        void onActionClicked(BinderTransaction.TransactionStep step, BinderTransaction.TransactionAction action);
    }

    protected final Listener eventListener;
    protected BinderTransaction transaction;
    protected final TextView titleView;
    protected final TransactionProgressView progressView;
    protected final ViewGroup stepsContainer;
    protected final View actionLayout;
    protected final LoadingView loadingView;
    protected final Button primaryButton;
    protected final Button secondaryButton;
    protected boolean loading;
    /**
     * The step whose actions showActions last put on the buttons; it is reported on every click.
     */
    private BinderTransaction.TransactionStep actionStep;

    public TransactionDetailsController(Context context, View content, FlowDetailsController.Listener listener, Listener eventListener) {
        super(context, content, listener);
        this.eventListener = eventListener;
        // The content must contain these ids. If either button is missing, the listener setup
        // below throws a NullPointerException.
        titleView = (TextView) content.findViewById(R.id.tv_transaction_title);
        progressView = (TransactionProgressView) content.findViewById(R.id.transaction_progress);
        stepsContainer = (ViewGroup) content.findViewById(R.id.layout_steps);
        actionLayout = content.findViewById(R.id.layout_action);
        loadingView = (LoadingView) content.findViewById(R.id.loading_view);
        primaryButton = (Button) content.findViewById(R.id.btn_primary_action);
        secondaryButton = (Button) content.findViewById(R.id.btn_secondary_action);
        // Both buttons report to this controller's onClick.
        primaryButton.setOnClickListener(this);
        secondaryButton.setOnClickListener(this);
    }

    @Override
    public void setFlowObject(Object flowObject) {
        // Anything other than a BinderTransaction throws ClassCastException. Only the title is set
        // here; the steps are drawn in updateView.
        transaction = (BinderTransaction) flowObject;
        titleView.setText(transaction.getTitle());
    }

    @Override
    public void updateView() {
        // The default view is always drawn here; showActions must be called separately.
        showDefaultView();
    }

    /** The title and steps, without progress or actions. */
    protected void showDefaultView() {
        progressView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        // The old rows are removed first, so redrawing does not add duplicates.
        stepsContainer.removeAllViews();
        for (BinderTransaction.TransactionStep step : transaction.getSteps()) {
            TextView row = new TextView(context);
            row.setText(step.getTitle());
            stepsContainer.addView(row);
        }
    }

    /** The step's primary action on the primary button, another one on the secondary button. */
    protected void showActions(BinderTransaction transaction, BinderTransaction.TransactionStep step, boolean enabled) {
        actionStep = step;
        BinderTransaction.TransactionAction secondary = null;
        for (BinderTransaction.TransactionAction action : step.getActions()) {
            // Every non-primary action targets the single secondary button.
            Button button = action.primary ? primaryButton : secondaryButton;
            // Only the first non-primary action is shown. For example, with primary A, secondary B
            // and secondary C, A goes on the primary button, B on the secondary one, and C is
            // skipped. If there are several primary actions, the last one overwrites the others.
            if (!action.primary && secondary != null) {
                continue;
            }
            if (!action.primary) {
                secondary = action;
            }
            button.setText(action.title);
            // The tag carries the action to onClick.
            button.setTag(action);
            button.setEnabled(enabled);
        }
        if (secondary == null) {
            secondaryButton.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // A button without a tag has never been given an action, so a click on it is ignored.
        if ((v == primaryButton || v == secondaryButton) && v.getTag() != null) {
            eventListener.onActionClicked(actionStep, (BinderTransaction.TransactionAction) v.getTag());
        }
    }
}
