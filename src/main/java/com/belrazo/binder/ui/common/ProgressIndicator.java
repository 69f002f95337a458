/*
 * Keeps at most one modal spinner on screen, across the whole process, in a static dialog.
 */
package com.belrazo.binder.ui.common;

import android.app.Activity;
import android.app.Dialog;
import android.widget.ProgressBar;

/**
 * One modal spinner at a time.
 */
public final class ProgressIndicator {
    /**
     * The spinner on screen, or null. The dialog keeps a reference to its owner activity until it
     * is hidden.
     */
    private static Dialog dialog;

    private ProgressIndicator() {
    }

    public static void show(Activity activity) {
        // Any earlier spinner is dismissed first, even when the new activity is null or finishing.
        hide();
        if (activity == null || activity.isFinishing()) {
            return;
        }
        dialog = new Dialog(activity);
        dialog.setOwnerActivity(activity);
        dialog.setContentView(new ProgressBar(activity));
        // The spinner cannot be cancelled with back or an outside touch; only hide or release
        // removes it.
        dialog.setCancelable(false);
        dialog.show();
    }

    public static void hide() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }
    }

    /** Drops the spinner if it belongs to {@code activity}. */
    public static void release(Activity activity) {
        // The owner is compared by reference, so releasing one activity leaves another activity's
        // spinner on screen.
        if (dialog != null && dialog.getOwnerActivity() == activity) {
            hide();
        }
    }
}
