/*
 * Gives an invitation's display name by handing it to UserNameUtil, which reads it as a
 * ContactInfo.
 */
package com.belrazo.binder.ui.util;

import com.belrazo.binder.model.entity.Invitation;

/**
 * The name shown for an invited person.
 */
public final class DisplayNameUtil {
    private DisplayNameUtil() {
    }

    /** As for any contact: the name, else the email, else the phone number. */
    public static String getDisplayName(Invitation invitation) {
        return UserNameUtil.getDisplayName(invitation);
    }
}
