/*
 * Holds static checks on typed text: emptiness, email shape, and the fallback length check for
 * passwords.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;
import android.util.Patterns;

/**
 * Checks on what a user types in.
 */
public final class PasswordValidator {
    private PasswordValidator() {
    }

    public static boolean isEmpty(String text) {
        return TextUtils.isEmpty(text);
    }

    public static boolean isValidEmail(String email) {
        return !isEmpty(email) && Patterns.EMAIL_ADDRESS.matcher(email).matches();
    }

    /** The check used when the server gives no password rules: eight characters at least. */
    public static boolean isValidPassword(String password) {
        // Null fails; seven characters fail and eight pass.
        return password != null && password.length() >= 8;
    }
}
