/*
 * Wraps a binder's JSON and rebuilds the members from its "members" array on every call. getOwner
 * scans that fresh list for the first member flagged as owner.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A binder's own data: its members, its owner among them, and whether it is the binder of a
 * relation (a company user and a client).
 */
public class BinderObject {
    protected final JSONObject data;

    public BinderObject(JSONObject data) {
        this.data = data;
    }

    public boolean isRelationBinder() {
        return data.optBoolean("relation");
    }

    public List<BinderMember> getMembers() {
        final List<BinderMember> members = new ArrayList<>();
        final JSONArray array = data.optJSONArray("members");
        // The null check on the array sits in the loop condition, so a binder without members
        // yields an empty list, never null.
        for(int i = 0; array != null && i < array.length(); i++) {
            members.add(new BinderMember(array.optJSONObject(i)));
        }
        return members;
    }

    /** The member marked as owner, or null. */
    public BinderMember getOwner() {
        // When several members are flagged, the first one in array order is returned.
        for(BinderMember member : getMembers()) {
            if(member.isOwner()) {
                return member;
            }
        }
        return null;
    }
}
