/*
 * On session expiry, hides the global progress indicator and cancels every notification this app
 * has posted, using the application context.
 */
package com.belrazo.binder.ui.util;

import android.app.NotificationManager;
import android.content.Context;

import com.belrazo.binder.ui.app.BinderApplication;
import com.belrazo.binder.ui.common.ProgressIndicator;

/**
 * What the SDK drops when the session expires: the spinner and the user's notifications.
 */
public final class SessionExpiryUtil {
    private SessionExpiryUtil() {
    }

    public static void onSessionExpired() {
        ProgressIndicator.hide();
        NotificationManager manager = (NotificationManager) BinderApplication.getContext()
                .getSystemService(Context.NOTIFICATION_SERVICE);
        manager.cancelAll();
    }
}
