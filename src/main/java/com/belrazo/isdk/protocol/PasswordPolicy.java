/*
 * Wraps a server JSON object read-only; the getters return the JSON library's defaults, 0 or an
 * empty string, for missing keys.
 */
package com.belrazo.isdk.protocol;

import org.json.JSONObject;

/**
 * A data holder as the server sent it (a password policy, a board notification...): its fields
 * read by key.
 */
public class PasswordPolicy {
    private final JSONObject data;

    public PasswordPolicy(JSONObject data) {
        this.data = data;
    }

    /**
     * Tells a missing key apart from one holding the default value.
     */
    public boolean has(String key) {
        return data.has(key);
    }

    public int getInt(String key) {
        return data.optInt(key);
    }

    public String getString(String key) {
        return data.optString(key);
    }
}
