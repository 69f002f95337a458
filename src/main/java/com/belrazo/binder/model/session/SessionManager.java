/*
 * Gives a process-wide view of the signed-in session on top of SdkClient: the current user as a
 * UserProfile, an online or offline state, and push-token registration. initialize must run before
 * getInstance, which returns null until then. It stores the application context, so the singleton
 * does not hold on to any activity.
 */
package com.belrazo.binder.model.session;

import android.content.Context;

import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.binder.ui.util.DrawableTintUtils;
import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.connection.ConnectionState;
import com.belrazo.mepsdk.MEPClient;

import org.json.JSONObject;

/**
 * The session of the signed-in user.
 */
public class SessionManager {
    private static SessionManager instance;
    private final Context context;

    private SessionManager(Context context) {
        this.context = context;
    }

    public static void initialize(Context context) {
        // Each call replaces the earlier instance with a new one.
        instance = new SessionManager(context.getApplicationContext());
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public UserProfile getCurrentUser() {
        JSONObject user = SdkClient.getInstance().getCurrentUser();
        // A new UserProfile is built on every call, so callers get fresh objects rather than a
        // shared one.
        return user == null ? null : new UserProfile(user);
    }

    /** ONLINE while a user is signed in and the device has a network to reach the server. */
    public ConnectionState getConnectionState() {
        // Both conditions must hold. A signed-in user with no network, or a network with no user,
        // reports OFFLINE.
        return SdkClient.getInstance().isLoggedIn() && DrawableTintUtils.isNetworkAvailable(context)
                ? ConnectionState.ONLINE : ConnectionState.OFFLINE;
    }

    /** Sends this device's push token to the server for the signed-in user. */
    public void registerPushToken(String token) {
        MEPClient.setPushToken(token);
    }
}
