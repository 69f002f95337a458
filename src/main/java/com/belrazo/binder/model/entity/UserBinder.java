/*
 * Looks up the client's stored object for a binder id on each call, so nothing here is cached.
 * getTransactions lists the transactions found there as UserBinderTransaction views, and
 * getBinderObject wraps the same object for the members, owner and relation flag. A binder the
 * client does not hold reads as empty instead of failing. Equality goes by binder id.
 */
package com.belrazo.binder.model.entity;

import com.belrazo.isdk.SdkClient;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A binder as the signed-in user sees it; it reads the client's latest data of the binder.
 */
public class UserBinder {
    protected final SdkClient client;
    protected final String binderId;

    public UserBinder(SdkClient client, String binderId) {
        this.client = client;
        this.binderId = binderId;
    }

    public String getBinderId() {
        return binderId;
    }

    /** The binder's transactions in their user form, as the client last heard of them. */
    public Collection<BinderTransaction> getTransactions() {
        final Collection<BinderTransaction> result = new ArrayList<>();
        final JSONObject board = client.getObject(binderId);
        final JSONArray transactions = board == null ? null : board.optJSONArray("transactions");
        for(int i = 0; transactions != null && i < transactions.length(); i++) {
            // Each entry becomes a view keyed only by id; its fields are read from the client
            // again when used.
            result.add(new UserBinderTransaction(client, binderId, transactions.optJSONObject(i).optLong("id")));
        }
        return result;
    }

    /** The binder's own data (members, owner), as the client last heard of it. */
    public BinderObject getBinderObject() {
        final JSONObject data = client.getObject(binderId);
        // Without client data the wrapper gets an empty object, so getOwner returns null and
        // isRelationBinder returns false.
        return new BinderObject(data == null ? new JSONObject() : data);
    }

    public boolean isRelationBinder() {
        // Each call looks the binder up anew, so two calls can see different data if the client
        // stored a newer board in between.
        return getBinderObject().isRelationBinder();
    }

    public BinderMember getOwner() {
        return getBinderObject().getOwner();
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof UserBinder && binderId.equals(((UserBinder) o).binderId);
    }

    @Override
    public int hashCode() {
        return binderId.hashCode();
    }

    @Override
    public String toString() {
        return "UserBinder{" + binderId + '}';
    }
}
