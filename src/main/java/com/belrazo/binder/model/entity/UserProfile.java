/*
 * Reads a user's id, email, name and type from server JSON on each call. The type decides between
 * company user and client, and two other names give the company check. changePassword sends both
 * passwords with the "change_password" call and reports back through MEPClient.voidHandler.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONException;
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

    /** A member of the company (type "internal"), as opposed to a client. */
    public boolean isCompanyUser() {
        // Only the exact type "internal" counts as a company user.
        return "internal".equals(data.optString("type"));
    }

    /** Same as {@link #isCompanyUser()}: a user of the company's side of a relation. */
    public boolean isInternalUser() {
        return isCompanyUser();
    }

    /** A client (type "client"), the other side of a relation. */
    public boolean isClientUser() {
        // A user can be neither kind: a missing or other type fails both this check and
        // isCompanyUser.
        return "client".equals(data.optString("type"));
    }

    /** Same as {@link #isCompanyUser()}: the user belongs to the enterprise. */
    public boolean isEnterprise() {
        return isCompanyUser();
    }

    /** Asks the server to change this user's password; it checks the current one and the policy. */
    public void changePassword(String currentPassword, String newPassword, final ApiCallback<Void> callback) {
        JSONObject body = new JSONObject();
        try {
            // Nothing is checked locally. Both passwords are sent as given, and any rejection
            // comes back as the callback's error.
            body.put("current_password", currentPassword).put("new_password", newPassword);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("change_password", body, MEPClient.voidHandler(callback));
    }
}
