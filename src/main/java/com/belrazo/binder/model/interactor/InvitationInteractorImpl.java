/*
 * Implements the invitation contract on top of SdkClient requests and the ModelManager
 * "invitations" topic. init stores the manager and listener and subscribes; every later event goes
 * through onEvent, which splits it into created, updated and deleted lists. The two retrieval
 * methods send the same request and read different keys of the reply. The private parse step turns
 * each JSON array into Invitation objects for both paths. cleanup reverses init, and it may run
 * even if init never did.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.ModelManager;
import com.belrazo.binder.model.entity.Invitation;
import com.belrazo.isdk.SdkClient;
import com.belrazo.mepsdk.MEPClient;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * {@link InvitationInteractor} over the server's "invitations" requests and events.
 */
public class InvitationInteractorImpl implements InvitationInteractor, ModelManager.EventListener {
    /**
     * Kept from init so cleanup can unsubscribe. It is null until init runs, and cleanup then
     * skips the unsubscribe.
     */
    private ModelManager modelManager;
    /**
     * Null before init and after cleanup. While it is null, onEvent drops every event.
     */
    private Listener listener;

    @Override
    public void init(ModelManager modelManager, Listener listener) {
        this.modelManager = modelManager;
        this.listener = listener;
        // Registers this object for the "invitations" topic; events on it come back through
        // onEvent.
        modelManager.subscribe("invitations", this);
    }

    @Override
    public void onEvent(String topic, JSONObject data) {
        if (listener == null) {
            return;
        }
        // The three keys are checked independently and in a fixed order. An event that carries
        // both "created" and "deleted" calls onInvitationsCreated first and then
        // onInvitationsDeleted. A key whose value is not an array still produces a call, with an
        // empty list from parse.
        if (data.has("created")) {
            listener.onInvitationsCreated(parse(data.optJSONArray("created")));
        }
        if (data.has("updated")) {
            listener.onInvitationsUpdated(parse(data.optJSONArray("updated")));
        }
        if (data.has("deleted")) {
            listener.onInvitationsDeleted(parse(data.optJSONArray("deleted")));
        }
    }

    @Override
    public void retrieveInvitations(final ApiCallback<Collection<Invitation>> callback) {
        SdkClient.getInstance().call("invitations", new JSONObject(), new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                // Reads the "invitations" array from the reply. retrieveInvitationTotal sends the
                // same request but reads "total" instead.
                callback.onCompleted(parse(reply.optJSONArray("invitations")));
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void retrieveInvitationTotal(final ApiCallback<Integer> callback) {
        SdkClient.getInstance().call("invitations", new JSONObject(), new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                // optInt returns 0 when "total" is missing or not a number, so a reply without a
                // count completes with zero rather than an error.
                callback.onCompleted(reply.optInt("total"));
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }

    @Override
    public void sendInvitation(Invitation invitation, final ApiCallback<Void> callback) {
        JSONObject body = new JSONObject();
        try {
            // The request body carries only the invitation's id.
            body.put("id", invitation.getId());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("invitation_send", body, MEPClient.voidHandler(callback));
    }

    @Override
    public void cleanup() {
        if (modelManager != null) {
            modelManager.unsubscribe(this);
        }
        // The listener is cleared after unsubscribing, so any later onEvent call returns at once.
        listener = null;
    }

    private static List<Invitation> parse(JSONArray array) {
        List<Invitation> invitations = new ArrayList<>();
        // The null check sits in the loop condition, so a missing array gives an empty list, never
        // null. The items keep the array's order.
        for (int i = 0; array != null && i < array.length(); i++) {
            invitations.add(new Invitation(array.optJSONObject(i)));
        }
        return invitations;
    }
}
