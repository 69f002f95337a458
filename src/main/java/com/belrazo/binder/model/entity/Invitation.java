/*
 * A ContactInfo with no paired user object. It adds the invitation's status, the hidden flag, and
 * a contact route that prefers the email.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONObject;

/**
 * An invitation of a person who is not a contact yet: status 100 sent and pending, 0 not sent yet.
 * Hidden ones are the user's dismissed invitations.
 */
public class Invitation extends ContactInfo {
    public Invitation(JSONObject data) {
        super(data, null);
    }

    public int getStatus() {
        return data.optInt("status");
    }

    public boolean isHidden() {
        return data.optBoolean("hidden");
    }

    /** How the person was invited: the email, else the phone number. */
    public String getInfo() {
        // An invitation without an email, such as one sent to a phone, reports its phone number.
        return getEmail().isEmpty() ? getPhoneNumber() : getEmail();
    }
}
