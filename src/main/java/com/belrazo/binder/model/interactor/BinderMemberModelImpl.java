/*
 * Keeps one Binder, refreshes it with the server's "binder" call, and reports outcomes to the
 * listener and an optional callback. initialize must come first: it stores the binder, subscribes
 * this object to "binder_members" events through ModelManager, and fetches. getMembers,
 * removeMember and fetch all use the stored binder. Events for other binders are ignored. Each
 * event's created and deleted members are reported both as lists and one change at a time. cleanup
 * unsubscribes and drops the listener, after which events are ignored.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.ModelManager;
import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.entity.Member;
import com.belrazo.core.Core;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * {@link BinderMemberModel} over the server's "binder" requests and "binder_members" events.
 */
public class BinderMemberModelImpl implements BinderMemberModel, ModelManager.EventListener {
    private BinderMemberListener listener;
    /**
     * Set by initialize and updated in place by fetch, so the caller's Binder object also sees the
     * server's data.
     */
    private Binder binder;

    @Override
    public void setBinderMemberListener(BinderMemberListener listener) {
        this.listener = listener;
    }

    @Override
    public void initialize(final Binder binder, final ApiCallback<Binder> callback) {
        this.binder = binder;
        // Subscribes before fetching, so member events sent while the load is under way are
        // already delivered. A second initialize replaces the subscription instead of adding one.
        ModelManager.getInstance().subscribe("binder_members", this);
        fetch(new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder result) {
                // Registers the binder with the membership manager after every successful load,
                // whether or not the binder is deleted.
                Core.getInstance().getMembershipManager().addBinder(binder);
                if (listener != null) {
                    // A deleted binder reports only onBinderDeleted and never onBinderLoaded, so
                    // code waiting for a load result must handle both.
                    if (binder.isDeleted()) {
                        listener.onBinderDeleted();
                    } else {
                        listener.onBinderLoaded(true);
                        listener.onBinderUpToDate();
                    }
                }
                // The callback gets the stored binder, updated in place, even when it is deleted.
                if (callback != null) {
                    callback.onCompleted(binder);
                }
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                if (listener != null) {
                    // On failure the error is reported first, then onBinderLoaded(false).
                    listener.onBinderLoadFailed(errorCode, errorMessage);
                    listener.onBinderLoaded(false);
                }
                if (callback != null) {
                    callback.onError(errorCode, errorMessage);
                }
            }
        });
    }

    /** The members as the server has them now. */
    @Override
    public void getMembers(final ApiCallback<List<Member>> callback) {
        fetch(new ApiCallback<Binder>() {
            @Override
            public void onCompleted(Binder result) {
                // The members come from the freshly updated binder. Here the callback is called
                // without a null check, so it must not be null.
                callback.onCompleted(result.getMembers());
            }

            @Override
            public void onError(int errorCode, String errorMessage) {
                callback.onError(errorCode, errorMessage);
            }
        });
    }

    @Override
    public void removeMember(Member member, final ApiCallback<Void> callback) {
        JSONObject body = new JSONObject();
        try {
            // Nothing changes locally; the stored binder keeps the member until a later fetch.
            body.put("binder_id", binder.getBinderId()).put("member_id", member.getId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("binder_member_remove", body, MEPClient.voidHandler(callback));
    }

    @Override
    public void onEvent(String topic, JSONObject data) {
        // Drops events that arrive before initialize, after cleanup, or for another binder.
        if (listener == null || binder == null || !binder.getBinderId().equals(data.optString("binder_id"))) {
            return;
        }
        // Created members are reported before deleted ones, and each list before its per-member
        // changes. An event carrying both keys fires both groups.
        if (data.has("created")) {
            // A key that is present but holds no array yields an empty list and still fires
            // onMembersCreated.
            List<Member> created = members(data.optJSONArray("created"));
            listener.onMembersCreated(created);
            for (Member member : created) {
                listener.onMemberChanged(new MemberChange(member, MemberChange.CREATED));
            }
        }
        if (data.has("deleted")) {
            List<Member> deleted = members(data.optJSONArray("deleted"));
            listener.onMembersDeleted(deleted);
            for (Member member : deleted) {
                listener.onMemberChanged(new MemberChange(member, MemberChange.DELETED));
            }
        }
    }

    @Override
    public void cleanup() {
        ModelManager.getInstance().unsubscribe(this);
        // With the listener cleared, load results still in flight reach only the callback.
        listener = null;
    }

    /** Brings {@link #binder} up to date with the server. */
    private void fetch(final ApiCallback<Binder> callback) {
        JSONObject body = new JSONObject();
        try {
            body.put("binder_id", binder.getBinderId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("binder", body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                // Merges the reply's binder into the stored one, so keys the reply omits keep
                // their old values.
                binder.update(reply.optJSONObject("binder"));
                callback.onCompleted(binder);
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    /**
     * Wraps each JSON entry as a Member; a null array gives an empty list.
     */
    private static List<Member> members(JSONArray array) {
        List<Member> members = new ArrayList<>();
        for (int i = 0; array != null && i < array.length(); i++) {
            members.add(new Member(array.optJSONObject(i)));
        }
        return members;
    }
}
