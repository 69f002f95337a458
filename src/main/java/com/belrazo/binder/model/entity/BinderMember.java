package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkClient;

import org.json.JSONObject;

/**
 * A member of a binder, as the binder's data names it.
 */
public class BinderMember extends Member {
    public BinderMember(JSONObject data) {
        super(data);
    }

    /** Whether this member is the signed-in user. */
    public boolean isMyself() {
        // Compares this member's id with the SDK client's user id on every call; nothing is
        // cached.
        return getId().equals(SdkClient.getInstance().getUserId());
    }
}
