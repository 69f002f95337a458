package com.belrazo.binder.model.session;

import android.content.Context;

import com.belrazo.binder.model.entity.UserProfile;
import com.belrazo.isdk.SdkClient;

import org.json.JSONObject;

/**
 * The session of the signed-in user.
 */
public class SessionManager {
    private static SessionManager instance;

    public static void initialize(Context context) {
        instance = new SessionManager();
    }

    public static SessionManager getInstance() {
        return instance;
    }

    /** The signed-in user, or null when nobody is signed in. */
    public UserProfile getCurrentUser() {
        JSONObject user = SdkClient.getInstance().getCurrentUser();
        return user == null ? null : new UserProfile(user);
    }
}
