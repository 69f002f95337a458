/*
 * Holds a run of steps that share a serial and derives state from them. getStatus gives the lowest
 * status among the steps, while getPendingStep gives the first step with a status below 20, taken
 * in list order.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.List;

/**
 * Steps of a transaction that share a serial (their sequence) and run side by side.
 */
public class TransactionStepGroup {
    /**
     * The sequence number shared by every step of the group.
     */
    private final int serial;
    private final List<BinderTransaction.TransactionStep> steps;

    /** @param iconUrl the transaction's icon, not drawn here */
    public TransactionStepGroup(int serial, String iconUrl, List<BinderTransaction.TransactionStep> steps) {
        this.serial = serial;
        this.steps = steps;
    }

    public int getSerial() {
        return serial;
    }

    public List<BinderTransaction.TransactionStep> getSteps() {
        return steps;
    }

    /** The lowest status of its steps: 20 or above once all of them are done. */
    public int getStatus() {
        // Starting at Integer.MAX_VALUE makes an empty group report MAX_VALUE. For example,
        // statuses 20 and 10 give 10.
        int status = Integer.MAX_VALUE;
        for (BinderTransaction.TransactionStep step : steps) {
            status = Math.min(status, step.getStatus());
        }
        return status;
    }

    public boolean hasPendingStep() {
        return getPendingStep() != null;
    }

    /** Its first step that is not done yet, or null. */
    public BinderTransaction.TransactionStep getPendingStep() {
        for (BinderTransaction.TransactionStep step : steps) {
            // Returns the first such step in list order, not the one with the lowest status. For
            // example, statuses 20, 15, 5 return the 15 step.
            if (step.getStatus() < 20) {
                return step;
            }
        }
        return null;
    }
}
