/*
 * Turns an in-app notification into a local broadcast. Screens that registered a receiver for
 * ACTION_NOTIFICATION with LocalBroadcastManager get the payload's extras.
 */
package com.belrazo.binder.ui.notification;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

/**
 * Handles the push payloads that the SDK shows inside the app rather than in the system tray
 * ("MIA"): hands them to the app's screens as a local broadcast whose extras are the payload.
 */
public final class NotificationHandler {
    public static final String ACTION_NOTIFICATION = "com.belrazo.binder.action.NOTIFICATION";

    private NotificationHandler() {
    }

    public static void handleNotification(Context context, Intent payload) {
        Intent intent = new Intent(ACTION_NOTIFICATION);
        // Only the payload's extras are copied; its action, data and flags are not carried over.
        intent.putExtras(payload);
        // A local broadcast reaches only receivers in this process, and only if they are
        // registered with LocalBroadcastManager.
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
