/*
 * Starts FragmentHostActivity with the fragment's class name, its arguments and the host type's
 * value as intent extras, so one activity can host any fragment.
 */
package com.belrazo.binder.ui.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.belrazo.binder.ui.common.FragmentHostActivity;
import com.belrazo.binder.ui.common.FragmentHostType;

/**
 * Opens a fragment in the generic host activity.
 */
public final class ActivityLauncher {
    private ActivityLauncher() {
    }

    public static void start(Activity activity, FragmentHostType hostType, String fragmentClassName, Bundle args, boolean singleTop) {
        Intent intent = new Intent(activity, FragmentHostActivity.class)
                .putExtra(FragmentHostActivity.EXTRA_FRAGMENT, fragmentClassName)
                .putExtra(FragmentHostActivity.EXTRA_ARGS, args)
                .putExtra(FragmentHostActivity.EXTRA_HOST_TYPE, hostType.getValue());
        // With FLAG_ACTIVITY_SINGLE_TOP, a host already at the top of the task receives the intent
        // through onNewIntent instead of a second copy being stacked.
        if (singleTop) {
            intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        }
        activity.startActivity(intent);
    }
}
