/*
 * A Contact inside a binder or group that reads its flags from the same JSON and reports presence
 * through PresenceInfo. getUser wraps that JSON again as a UserProfile.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONObject;

/**
 * A member of a binder or group. A registered member is a user of the server; the others were
 * invited by email or phone and are not active until they join.
 */
public class Member extends Contact implements PresenceInfo {
    public Member(JSONObject data) {
        super(data);
    }

    public boolean isRegistered() {
        // The flag defaults to true, so only an explicit false marks an invited, unregistered
        // member.
        return data.optBoolean("registered", true);
    }

    public UserProfile getUser() {
        // A new profile on each call, over the same JSON object.
        return new UserProfile(data);
    }

    public long getCreatedTime() {
        return data.optLong("created_time");
    }

    public boolean isActive() {
        // The flag defaults to true, so getOtherUser drops only members explicitly marked
        // inactive.
        return data.optBoolean("active", true);
    }

    public boolean isOwner() {
        return data.optBoolean("owner");
    }

    @Override
    public int getStatus() {
        return getPresenceStatus();
    }
}
