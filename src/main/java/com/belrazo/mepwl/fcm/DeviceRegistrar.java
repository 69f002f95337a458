/*
 * Forwards a push token to the session for server registration. This happens only when
 * PasswordValidator.isEmpty reports the token as non-empty and the session is online; otherwise
 * the token is dropped here.
 */
package com.belrazo.mepwl.fcm;

import android.content.Context;

import com.belrazo.binder.model.session.SessionManager;
import com.belrazo.binder.ui.util.PasswordValidator;
import com.belrazo.util.Log;

public final class DeviceRegistrar {
    private static final String TAG = "a";

    public static boolean registerDevice(Context context, String regId) {
        if (!PasswordValidator.isEmpty(regId)
                && SessionManager.getInstance().getConnectionState() == com.belrazo.isdk.connection.ConnectionState.ONLINE) {
            Log.i(TAG, "registering device (regId = " + regId + ")");
            SessionManager.getInstance().registerPushToken(regId);
        }
        // Returns true in every case, so the result does not show whether registration happened.
        return true;
    }
}
