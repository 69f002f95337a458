/*
 * Wraps one private SharedPreferences file. Reads return the given default when a key is missing,
 * and writes commit synchronously and return whether they reached storage.
 */
package com.belrazo.mepwl.biometric;

import android.content.Context;
import android.content.SharedPreferences;

class PreferenceStore {
    private SharedPreferences preferences;
    private Context context;
    private String fileName;

    public PreferenceStore(Context context, String fileName) {
        this.context = context;
        this.fileName = fileName;
        // MODE_PRIVATE limits the file to this app. Opening the same name again returns the same
        // shared preferences instance.
        preferences = context.getSharedPreferences(fileName, Context.MODE_PRIVATE);
    }

    public String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public boolean putString(String key, String value) {
        return preferences.edit().putString(key, value).commit();
    }

    public boolean getBoolean(String key, boolean defaultValue) {
        return preferences.getBoolean(key, defaultValue);
    }

    /**
     * Like putString, this commits synchronously and returns success.
     */
    public boolean putBoolean(String key, boolean value) {
        return preferences.edit().putBoolean(key, value).commit();
    }
}
