/*
 * Asks the server for "password_policy" and gives the callback a PasswordPolicy parsed from the
 * reply. Errors pass through with their code and message unchanged.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.SdkClient;
import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.sdk.common.ApiCallback;

import org.json.JSONObject;

/**
 * Fetches the password policy from the server.
 */
public class PasswordServiceImpl implements PasswordService {

    @Override
    public void getPasswordRule(final ApiCallback<PasswordPolicy> callback) {
        SdkClient.getInstance().call("password_policy", new JSONObject(), new SdkClient.ResponseHandler() {
            @Override
            public void onResponse(JSONObject data) {
                JSONObject policy = data.optJSONObject("policy");
                // A reply without a "policy" object completes with null rather than an error, so
                // callers must handle a null policy.
                callback.onCompleted(policy == null ? null : new PasswordPolicy(policy));
            }

            @Override
            public void onError(int code, String message) {
                callback.onError(code, message);
            }
        });
    }
}
