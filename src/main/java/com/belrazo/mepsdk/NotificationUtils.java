/*
 * Turns push payload extras into display text: a fixed map from kind to string resource decides
 * whether a payload is supported and supplies the format string filled with its two arguments.
 */
package com.belrazo.mepsdk;

import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

/**
 * Push payloads: their kind is "action_loc_key", the key of the text they show, filled with the
 * payload's "arg1", "arg2". A payload is supported when its kind has a text here.
 */
public final class NotificationUtils {
    private static final Map<String, Integer> TEXTS = new HashMap<>();
    static {
        TEXTS.put("MIA", R.string.notification_text_mia);
        TEXTS.put("INVITE", R.string.notification_text_invite);
        TEXTS.put("TRANSACTION", R.string.notification_text_transaction);
    }

    private NotificationUtils() {
    }

    public static boolean isSupportedNotification(Intent intent) {
        return TEXTS.containsKey(intent.getStringExtra("action_loc_key"));
    }

    public static String getNotificationContent(Context context, Intent intent) {
        // Always two arguments, a missing one as an empty string; e.g. arg1 "x" with no arg2
        // formats with ["x", ""].
        Object[] args = new Object[2];
        for (int i = 0; i < args.length; i++) {
            String arg = intent.getStringExtra("arg" + (i + 1));
            args[i] = arg == null ? "" : arg;
        }
        // Call only for a supported payload: an unknown kind gives a null resource id, and
        // unboxing it throws.
        return context.getString(TEXTS.get(intent.getStringExtra("action_loc_key")), args);
    }
}
