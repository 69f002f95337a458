/*
 * Stand-in for the StatusBarCompat library (not served by any registry): only the member the
 * project calls.
 */
package qiu.niorgai;

import android.app.Activity;

/**
 * Sets the color directly on the window and changes no window flags first.
 */
public final class StatusBarCompat {
    private StatusBarCompat() {
    }

    public static void setStatusBarColor(Activity activity, int statusColor) {
        activity.getWindow().setStatusBarColor(statusColor);
    }
}
