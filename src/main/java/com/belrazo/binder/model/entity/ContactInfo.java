/*
 * Extends Contact with the extra fields of a list row and a checked flag kept only in memory. The
 * one-argument constructor pairs a registered contact with a UserProfile over the same JSON. The
 * id-and-type constructor builds a minimal JSON for a section header. getUserObject returns
 * whatever was paired, without a type.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A row of a contact list: a person of the server's contact lists or directory, or a section
 * header whose type names the section. Type "internal" is a member of the company, "client" an
 * external contact.
 */
public class ContactInfo extends Contact {
    private final Object userObject;
    /**
     * Not stored in the JSON, so it is lost when a new ContactInfo is built from the same data.
     */
    private boolean checked;

    public ContactInfo(JSONObject data) {
        // An unregistered contact gets no user object. A registered one gets a profile that wraps
        // this same JSON object, so both see the same data.
        this(data, data.optBoolean("registered") ? new UserProfile(data) : null);
    }

    /** {@code userObject} is what the contact stands for: a {@link UserProfile}, a {@link Member} or null. */
    public ContactInfo(JSONObject data, Object userObject) {
        super(data);
        this.userObject = userObject;
    }

    public ContactInfo(String id, String type) {
        this(json(id, type), null);
    }

    private static JSONObject json(String id, String type) {
        try {
            // Only id and type are set, so every other getter falls back to the org.json defaults.
            return new JSONObject().put("id", id).put("type", type);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    public String getType() {
        return data.optString("type");
    }

    public boolean isExternal() {
        // Only the exact type "client" counts as external; every other type does not.
        return "client".equals(getType());
    }

    public boolean isEnabled() {
        // A missing flag reads as enabled.
        return !data.optBoolean("disabled");
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getSecondaryEmail() {
        return data.optString("secondary_email");
    }

    public String getUniqueId() {
        return data.optString("unique_id");
    }

    public String getPhoneNumber() {
        return data.optString("phone");
    }

    public Object getUserObject() {
        return userObject;
    }
}
