package com.belrazo.binder.model.entity;

import org.json.JSONObject;

/**
 * A user as the server describes it.
 */
public class UserProfile {
    protected final JSONObject data;

    public UserProfile(JSONObject data) {
        this.data = data;
    }

    public String getId() {
        return data.optString("id");
    }

    public String getEmail() {
        return data.optString("email");
    }

    public String getName() {
        return data.optString("name");
    }
}
