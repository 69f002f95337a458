/*
 * Picks a person's display name from a ContactInfo by falling back from name to email to phone.
 */
package com.belrazo.binder.ui.util;

import android.text.TextUtils;

import com.belrazo.binder.model.entity.ContactInfo;

/**
 * The name shown for a person.
 */
public final class UserNameUtil {
    private UserNameUtil() {
    }

    /** The name, else the email, else the phone number. */
    public static String getDisplayName(ContactInfo contact) {
        if (!TextUtils.isEmpty(contact.getName())) {
            return contact.getName();
        }
        // An empty email falls through to the phone number even when that is empty too; e.g. name
        // "", email null and phone "555" give "555".
        return TextUtils.isEmpty(contact.getEmail()) ? contact.getPhoneNumber() : contact.getEmail();
    }
}
