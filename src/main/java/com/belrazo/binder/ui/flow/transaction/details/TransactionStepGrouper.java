/*
 * Groups a transaction's steps and draws them. group splits the step list into runs of adjacent
 * steps with the same sequence. countSequences counts the distinct serials among those runs, and
 * addStepView adds one text row for each step of a group, with a state mark and an optional
 * number.
 */
package com.belrazo.binder.ui.flow.transaction.details;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belrazo.binder.model.entity.BinderTransaction;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups a transaction's steps by sequence and adds their rows to the details page.
 */
public final class TransactionStepGrouper {
    private TransactionStepGrouper() {
    }

    /** Consecutive steps of one sequence form a group. */
    public static List<TransactionStepGroup> group(String iconUrl, List<BinderTransaction.TransactionStep> steps) {
        // Only adjacent steps merge. Sequences 1, 1, 2, 1 give three groups: (1, 1), (2) and (1).
        List<TransactionStepGroup> groups = new ArrayList<>();
        List<BinderTransaction.TransactionStep> run = new ArrayList<>();
        for (BinderTransaction.TransactionStep step : steps) {
            if (!run.isEmpty() && run.get(0).getSequence() != step.getSequence()) {
                // The group keeps the run list itself, so a new list is started instead of
                // clearing the old one.
                groups.add(new TransactionStepGroup(run.get(0).getSequence(), iconUrl, run));
                run = new ArrayList<>();
            }
            run.add(step);
        }
        // This flushes the last run. An empty input gives an empty list.
        if (!run.isEmpty()) {
            groups.add(new TransactionStepGroup(run.get(0).getSequence(), iconUrl, run));
        }
        return groups;
    }

    /** The number of distinct serials. */
    public static int countSequences(List<TransactionStepGroup> groups) {
        // For groups with serials 1, 2, 1 this returns 2, because a repeated serial counts once.
        List<Integer> serials = new ArrayList<>();
        for (TransactionStepGroup group : groups) {
            if (!serials.contains(group.getSerial())) {
                serials.add(group.getSerial());
            }
        }
        return serials.size();
    }

    /**
     * Adds a row per step of the group: its number (serialNo, when above 0) and title, marked done
     * (✓), waiting for its action (→, the group of parentSerial) or later (○); a cancelled
     * transaction's undone steps are marked ✕.
     */
    public static void addStepView(Context context, ViewGroup container, BinderTransaction transaction, TransactionStepGroup group,
                                   int parentSerial, int serialNo, int pendingSerial, int totalSeqs) {
        for (BinderTransaction.TransactionStep step : group.getSteps()) {
            String mark;
            // Completion is checked first, so a done step shows ✓ even when the transaction status
            // is 40 or 50.
            if (step.isCompleted()) {
                mark = "\u2713";
            } else if (transaction.getStatus() == 40 || transaction.getStatus() == 50) {
                mark = "\u2715";
            } else if (group.getSerial() == parentSerial) {
                mark = "\u2192";
            } else {
                mark = "\u25CB";
            }
            TextView row = new TextView(context);
            // All rows of a group carry the same serialNo. For example, serialNo 2 and the title
            // Sign give "→ 2. Sign", while serialNo 0 leaves out the number.
            row.setText(mark + " " + (serialNo > 0 ? serialNo + ". " : "") + step.getTitle());
            container.addView(row);
        }
    }
}
