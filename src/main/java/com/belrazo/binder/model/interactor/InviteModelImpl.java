/*
 * Sends a single "binder_invite" request per call, naming the binder, an optional message and the
 * invitees as three JSON arrays. It passes the server's answer to the caller's callback unless
 * cleanup has run. The cleanedUp flag is shared by every request from this instance, so one
 * cleanup call silences all answers still outstanding.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.binder.model.entity.Binder;
import com.belrazo.binder.model.vo.InviteesVO;
import com.belrazo.isdk.SdkClient;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * {@link InviteModel} through the server's "binder_invite" request.
 */
public class InviteModelImpl implements InviteModel {
    /**
     * Set once by cleanup and never reset, so an instance stays silent from then on.
     */
    private boolean cleanedUp;

    @Override
    public void invite(Binder binder, String message, InviteesVO invitees, final ApiCallback<Void> callback) {
        JSONObject body = new JSONObject();
        try {
            // org.json's put removes the key when the value is null, so a null message leaves the
            // request without a "message" field.
            body.put("binder_id", binder.getBinderId())
                    .put("message", message)
                    .put("user_ids", new JSONArray(invitees.getUserIds()))
                    .put("emails", new JSONArray(invitees.getEmails()))
                    .put("phones", new JSONArray(invitees.getPhoneNumbers()));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        SdkClient.getInstance().call("binder_invite", body, new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject reply) {
                if (!cleanedUp) {
                    // A successful reply carries no data for the caller, so the callback completes
                    // with null.
                    callback.onCompleted(null);
                }
            }

            @Override
            public void onError(int code, String message) {
                if (!cleanedUp) {
                    callback.onError(code, message);
                }
            }
        });
    }

    @Override
    public void cleanup() {
        cleanedUp = true;
    }
}
