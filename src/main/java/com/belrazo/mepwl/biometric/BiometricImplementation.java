/*
 * Contract for a biometric backend: run one authentication in the given Cipher mode and report the
 * result through the callback.
 */
package com.belrazo.mepwl.biometric;

import android.os.CancellationSignal;

public interface BiometricImplementation {
    void authenticate(int cipherMode, String password, CancellationSignal cancellationSignal, BiometricAuthenticator.AuthenticationCallback authenticationCallback);
}
