/*
 * Reads a binder's server JSON through Group and adds the deleted flag and member count.
 * getBinderGroup returns the binder itself, since it already is a group.
 */
package com.belrazo.binder.model.entity;

import org.json.JSONObject;

/**
 * A binder (a shared conversation) as the server describes it; its members form its group.
 */
public class Binder extends Group {
    public Binder(JSONObject data) {
        super(data);
    }

    public boolean isDeleted() {
        return data.optBoolean("deleted");
    }

    public int getMemberCount() {
        // Builds a fresh member list just to count it, so inactive members are counted too.
        return getMembers().size();
    }

    public Group getBinderGroup() {
        return this;
    }
}
