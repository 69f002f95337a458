/*
 * Launches the details screen for one transaction through ActivityLauncher, passing the details
 * fragment's class name and its arguments.
 */
package com.belrazo.mepsdk.util;

import android.app.Activity;
import android.content.Context;

import com.belrazo.binder.model.entity.UserBinderTransaction;
import com.belrazo.binder.ui.common.FragmentHostType;
import com.belrazo.binder.ui.flow.transaction.details.TransactionDetailsFragment;
import com.belrazo.binder.ui.util.ActivityLauncher;

/**
 * Opens a transaction's details page.
 */
public final class TransactionNavigator {
    private TransactionNavigator() {
    }

    /** @param context an activity */
    public static void openTransaction(Context context, UserBinderTransaction transaction) {
        // The context is cast to Activity, so any other Context throws ClassCastException. The
        // fragment is built only to obtain its arguments Bundle for the launched host.
        ActivityLauncher.start((Activity) context, FragmentHostType.from(8), TransactionDetailsFragment.class.getName(),
                TransactionDetailsFragment.newInstance(transaction).getArguments(), false);
    }
}
