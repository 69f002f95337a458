/*
 * Declares one asynchronous lookup of the server's password policy, delivered through the
 * callback.
 */
package com.belrazo.binder.model.interactor;

import com.belrazo.isdk.protocol.PasswordPolicy;
import com.belrazo.sdk.common.ApiCallback;

/**
 * The server's password rules.
 */
public interface PasswordService {
    void getPasswordRule(ApiCallback<PasswordPolicy> callback);
}
