/*
 * Outcome callback for desktop-sharing calls: onSuccess, or onFailed carrying a DSErrorCode.
 */
package com.belrazo.mxds;

public interface ApiCallback {
    void onSuccess();

    void onFailed(DSErrorCode errCode);
}
