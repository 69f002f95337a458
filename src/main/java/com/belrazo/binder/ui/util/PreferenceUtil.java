/*
 * Writes and reads values in the default SharedPreferences by key. Booleans are stored as booleans
 * and every other value as its String.valueOf text, so an Integer 5 reads back as the String "5".
 */
package com.belrazo.binder.ui.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

/**
 * The app's default shared preferences, by key.
 */
public final class PreferenceUtil {
    private PreferenceUtil() {
    }

    public static void put(Context context, String key, Object value) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(context).edit();
        if (value instanceof Boolean) {
            editor.putBoolean(key, (Boolean) value);
        } else {
            editor.putString(key, String.valueOf(value));
        }
        // apply() writes to disk in the background and returns at once.
        editor.apply();
    }

    /** The stored value of {@code key}, or {@code defaultValue} when none is stored. */
    public static Object getValue(Context context, String key, Object defaultValue) {
        // getAll() returns the value in the type it was stored in, so callers must cast to match
        // how put stored it.
        Object value = PreferenceManager.getDefaultSharedPreferences(context).getAll().get(key);
        return value != null ? value : defaultValue;
    }
}
