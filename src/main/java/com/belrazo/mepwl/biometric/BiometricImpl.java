/*
 * Contract each biometric backend implements so BiometricAuthenticator can start and cancel
 * authentication.
 */
package com.belrazo.mepwl.biometric;

import android.os.CancellationSignal;

public interface BiometricImpl {
    void authenticate(int mode, String passwd, CancellationSignal cancellationSignal, BiometricAuthenticator.AuthCallback authCallback);
    void cancel();
}
