/*
 * Renders a transaction's step progress: a ring showing done against total steps, a label with the
 * remaining steps or the outcome, per-step views built through TransactionStepGrouper, and the
 * action area for the pending step. updateView groups the steps and lays them out flat for a
 * single sequence or grouped for several. It then asks TransactionActionProcessor whether the
 * pending step is already being sent, and if so a loading indicator replaces the buttons. The
 * show/hide label toggles the steps container.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;
import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.flow.FlowDetailsController;
import com.belrazo.binder.ui.flow.transaction.TransactionDetailsController;
import com.belrazo.binder.ui.widget.TransactionProgressView;
import com.belrazo.common.framework.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TransactionProgressController extends TransactionDetailsController {
    protected TextView progressLabel;
    protected TextView toggleButton;

    public TransactionProgressController(Context context, View content, FlowDetailsController.Listener listener, TransactionDetailsController.Listener eventListener) {
        super(context, content, listener, eventListener);

        toggleButton = (TextView)content.findViewById(R.id.tv_show_hide);
        toggleButton.setOnClickListener(this);
        progressLabel = (TextView)content.findViewById(R.id.tv_process_info);
    }

    @Override
    public void updateView() {
        // State 100 switches to the default view and skips all progress rendering.
        if (transaction.getState() == 100) {
            showDefaultView();
            return;
        }

        List<BinderTransaction.TransactionStep> steps = transaction.getSteps();
        List<TransactionStepGroup> groups = TransactionStepGrouper.group(transaction.getIconUrl(), steps);
        int totalSeqs = TransactionStepGrouper.countSequences(groups);

        TransactionProgressView.Status status = TransactionProgressView.Status.PROGRESS;
        int transactionStatus = transaction.getStatus();
        // Status 50 and 40 both show as cancelled, 30 as done, and any other status as in
        // progress.
        if (transactionStatus == 50) {
            status = TransactionProgressView.Status.CANCEL;
        } else if (transactionStatus == 40) {
            status = TransactionProgressView.Status.CANCEL;
        } else if (transactionStatus == 30) {
            status = TransactionProgressView.Status.DONE;
        } else {
            status = TransactionProgressView.Status.PROGRESS;
        }

        if (stepsContainer != null) {
            stepsContainer.removeAllViews();
        }

        // With no groups, the steps container is left empty and the ring, the label and the action
        // area are not updated.
        if (groups == null || groups.isEmpty()) {
            return;
        }

        int totalStepCount = 0;
        int doneStepCount = 0;
        BinderTransaction.TransactionStep pendingStep = null;
        if (totalSeqs == 1) { // Create substep tree if only one sequence found.
            List<TransactionStepGroup> parents = new ArrayList<>();
            TransactionStepGroup group = groups.get(0);
            // Each step becomes its own single-step group under the parent's serial, so it is
            // drawn and counted separately. A step counts as done when its group status is 20 or
            // more, and pendingStep ends up as the last pending step found.
            for (BinderTransaction.TransactionStep s : group.getSteps()) {
                parents.add(new TransactionStepGroup(group.getSerial(), null, Arrays.asList(s)));
            }
            for (TransactionStepGroup p : parents) {
                ++totalStepCount;
                TransactionStepGrouper.addStepView(context, stepsContainer, transaction, p, group.getSerial(), 0, 0, 1);
                if (p.getStatus() >= 20) {
                    ++doneStepCount;
                }
                if (p.hasPendingStep()) {
                    pendingStep = p.getPendingStep();
                }
            }
            progressView.setMaxNum(totalStepCount);
            progressView.setProgressNum(doneStepCount);
        } else {
            // pendingSerial is the 1-based position of the serial run that holds the first group
            // with status below 20. Example: serials 1,1,2,3 with statuses 20,20,10,0 give
            // parentSerial 2 and pendingSerial 2, so doneStepCount is 1 of 4 groups. With no
            // incomplete group, pendingSerial stays 0 and every group counts as done.
            int pendingSerial = 0;
            int seq = Integer.MIN_VALUE;
            int totalParentCount = 0;
            int parentSerial = Integer.MIN_VALUE;
            for (TransactionStepGroup parent : groups) {
                if (parent.getStatus() < 20
                        && (parentSerial == Integer.MIN_VALUE || parentSerial == parent.getSerial())) {
                    parentSerial = parent.getSerial();
                }

                if (parent.getSerial() != seq) {
                    ++totalParentCount;
                    seq = parent.getSerial();
                }
                if (parent.getSerial() == parentSerial) {
                    pendingSerial = totalParentCount;
                }

                // Keeps the first pending step found and replaces it only if that step's status
                // has reached 20.
                if (parent.hasPendingStep()) {
                    if (pendingStep == null || pendingStep.getStatus() >= 20) {
                        pendingStep = parent.getPendingStep();
                    }
                }
            }
            doneStepCount = pendingSerial == 0 ? groups.size() : pendingSerial - 1;
            if (status == TransactionProgressView.Status.DONE) {
                doneStepCount = groups.size();
            }

            // Iterate groups again to create dynamic progressview
            if (groups != null) {
                // serialNo numbers each run of equal serials from 1, which gives each step view
                // its position among the sequences.
                int serialNo = 0;
                seq = Integer.MIN_VALUE;
                for (TransactionStepGroup parent : groups) {
                    if (parent.getSerial() != seq) {
                        ++serialNo;
                        seq = parent.getSerial();
                    }
                    TransactionStepGrouper.addStepView(context, stepsContainer, transaction, parent, parentSerial, serialNo, pendingSerial, totalSeqs);
                }
            }

            totalStepCount = groups.size();
            progressView.setMaxNum(totalStepCount);
            progressView.setProgressNum(doneStepCount);
        }

        progressView.setMaxNum(totalStepCount);
        progressView.setProgressNum(doneStepCount);
        progressView.setStartAngle(-90.0f);
        progressView.setStatus(status);

        if (status == TransactionProgressView.Status.PROGRESS) {
            // In both the progress and the cancelled labels, the remaining count is total minus
            // done.
            int remainingSteps = totalStepCount - doneStepCount;
            progressLabel.setText(BinderApplication.quantityString(R.plurals.Step_Remaining, remainingSteps, remainingSteps));
        } else if (status == TransactionProgressView.Status.DONE) {
            progressLabel.setText(BinderApplication.getResString(R.string.Transaction_Approved));
        } else if (status == TransactionProgressView.Status.CANCEL) {
            int remainingSteps = totalStepCount - doneStepCount;
            progressLabel.setText(BinderApplication.formatString(R.string.Transaction_Canceled, remainingSteps));
        }

        actionLayout.setVisibility(View.GONE);
        // The action area stays hidden unless actions are enabled and a pending step exists.
        if (transaction.isActionEnabled() && pendingStep != null) {
            // A step with status 10, or with an unsettled send in the processor, shows the loading
            // indicator; the buttons stay hidden while its request is out.
            if (pendingStep.getStatus() != 10 &&
                    !TransactionActionProcessor.getInstance().hasPendingAction(transaction, pendingStep)) {
                if (pendingStep.getStatus() == 0) {
                    actionLayout.setVisibility(View.VISIBLE);
                    loadingView.setVisibility(View.GONE);
                    loading = false;
                    primaryButton.setVisibility(View.VISIBLE);
                    secondaryButton.setVisibility(View.VISIBLE);
                    showActions(transaction, pendingStep, transactionStatus == 10);
                } else {
                    actionLayout.setVisibility(View.GONE);
                }
            } else {
                actionLayout.setVisibility(View.VISIBLE);
                loadingView.setVisibility(View.VISIBLE);
                loadingView.startLoading();
                loading = true;
                primaryButton.setVisibility(View.GONE);
                secondaryButton.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.tv_show_hide) {
            if (stepsContainer != null) {
                // The label is chosen after the toggle from the container's new shown state, so it
                // reads Hide while the container is visible.
                stepsContainer.setVisibility(stepsContainer.isShown() ? View.GONE : View.VISIBLE);
                toggleButton.setText(stepsContainer.isShown() ? context.getString(R.string.Hide) : context.getString(R.string.Show));
            }
        } else {
            super.onClick(v);
        }
    }

}
