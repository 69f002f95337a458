/*
 * Maps integer tags to screen classes through two static SparseArray tables and starts the home or
 * login screen. The tables are filled once in static initializers: 1001 maps to LoginActivity and
 * 1101 maps to LoginFragment. A lookup for an unmapped tag throws IllegalArgumentException rather
 * than returning null. openHome chooses between DashboardActivity and MainActivity based on
 * CoreManager's config.
 */
package com.belrazo.mepwl.router;

import android.content.Context;
import android.content.Intent;
import android.util.SparseArray;

import com.belrazo.core.CoreManager;
import com.belrazo.mepsdk.internal.dashboard.DashboardActivity;
import com.belrazo.mepsdk.internal.landing.MainActivity;
import com.belrazo.mepwl.login.LoginActivity;
import com.belrazo.mepwl.login.LoginFragment;

public class ActivityRouter {

    private static SparseArray<Class> activityClasses = new SparseArray<>();
    static {
        activityClasses.put(1001, LoginActivity.class);
    }

    private static SparseArray<Class> alternateActivityClasses = new SparseArray<>();
    static {
        alternateActivityClasses.put(1101, LoginFragment.class);
    }

    public static Class getActivityClass(int activityTag) {
        Class activityClass = activityClasses.get(activityTag);
        if (activityClass == null) {
            // For an unmapped tag such as 7, the message reads "Class not found for <7>".
            throw new IllegalArgumentException(String.format("Class not found for <%d>", activityTag));
        }

        return activityClass;
    }



    public static Class getAlternateActivityClass(int activityTag) {
        Class activityClass = alternateActivityClasses.get(activityTag);
        if (activityClass == null) {
            throw new IllegalArgumentException(String.format("Class not found for <%d>", activityTag));
        }

        return activityClass;
    }

    /**
     * Open home activity
     */
    public static void openHome(Context context) {
        CoreManager sdk = CoreManager.getInstance();
        Intent intent;
        if (sdk.getConfig().isDashboardEnabled()) {
            // When the dashboard is enabled, the dashboard screen is opened instead of the landing
            // MainActivity.
            intent = DashboardActivity.newIntent(context);
        } else {
            intent = MainActivity.newIntent(context);
        }
        context.startActivity(intent);
    }

    /**
     * Open login activity
     */
    public static void openLogin(Context context) {
        Intent intent = LoginActivity.createIntent(context);
        context.startActivity(intent);
    }
}
