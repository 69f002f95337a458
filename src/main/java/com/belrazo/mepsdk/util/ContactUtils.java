/*
 * Holds one static display rule about contacts: the secondary-email choice rests solely on whether
 * the contact is external.
 */
package com.belrazo.mepsdk.util;

import com.belrazo.binder.model.entity.ContactInfo;

/**
 * Rules about how contacts are shown.
 */
public final class ContactUtils {
    private ContactUtils() {
    }

    /**
     * Clients are known by their secondary email when they have no primary one; members of the
     * company by their unique id.
     */
    public static boolean prefersSecondaryEmail(ContactInfo contact) {
        return contact.isExternal();
    }
}
