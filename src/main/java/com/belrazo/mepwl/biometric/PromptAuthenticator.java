/*
 * The same flow as FingerprintAuthenticator, on the system BiometricPrompt: authenticate builds a
 * prompt CryptoObject with the IV from FingerprintAuthenticator.ivOf, shows a dialog titled for
 * fingerprint login, and passes the unlocked cipher to FingerprintAuthenticator.deliver. Hardware
 * and enrolment checks still go through FingerprintManager.
 */
package com.belrazo.mepwl.biometric;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;

import com.belrazo.mepwl.R;

/**
 * Fingerprint authentication from API 28 on, through the system's BiometricPrompt. The password is
 * kept as FingerprintAuthenticator keeps it.
 */
@TargetApi(Build.VERSION_CODES.P)
class PromptAuthenticator implements BiometricImpl {
    private final Activity activity;
    private final FingerprintManager fingerprintManager;
    private CancellationSignal cancellationSignal;

    PromptAuthenticator(Activity activity) {
        this.activity = activity;
        // FingerprintManager serves only the hardware and enrolment checks; the prompt does not
        // use it.
        fingerprintManager = (FingerprintManager) activity.getSystemService(Context.FINGERPRINT_SERVICE);
    }

    boolean isHardwareDetected() {
        return fingerprintManager != null && fingerprintManager.isHardwareDetected();
    }

    boolean hasEnrolledFingerprints() {
        return fingerprintManager != null && fingerprintManager.hasEnrolledFingerprints();
    }

    @Override
    public void authenticate(final int mode, final String passwd, CancellationSignal cancellationSignal,
                             final BiometricAuthenticator.AuthCallback authCallback) {
        this.cancellationSignal = cancellationSignal;
        BiometricPrompt.CryptoObject cryptoObject;
        try {
            // This factory call takes the IV first and the mode second, the reverse of the
            // fingerprint call; a failure reports code -1 and shows no prompt.
            cryptoObject = new KeyStoreCipherFactory().createPromptCryptoObject(
                    FingerprintAuthenticator.ivOf(mode, passwd), mode);
        } catch (Exception e) {
            authCallback.onError(-1, e.getMessage());
            return;
        }
        BiometricPrompt prompt = new BiometricPrompt.Builder(activity)
                .setTitle(activity.getString(R.string.Log_in_with_fingerprint))
                .setNegativeButton(activity.getString(android.R.string.cancel), activity.getMainExecutor(),
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                authCallback.onCancel();
                            }
                        })
                .build();
        // The button and authentication callbacks both run on the activity's main executor, so
        // they may touch its views.
        prompt.authenticate(cryptoObject, cancellationSignal, activity.getMainExecutor(),
                new BiometricPrompt.AuthenticationCallback() {
                    @Override
                    public void onAuthenticationSucceeded(BiometricPrompt.AuthenticationResult result) {
                        FingerprintAuthenticator.deliver(result.getCryptoObject().getCipher(), mode, passwd, authCallback);
                    }

                    @Override
                    public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                        // Hints and a rejected finger both map to onHelp while the prompt stays
                        // open.
                        authCallback.onHelp();
                    }

                    @Override
                    public void onAuthenticationFailed() {
                        authCallback.onHelp();
                    }

                    @Override
                    public void onAuthenticationError(int errorCode, CharSequence errString) {
                        // Both a system cancel and a user cancel count as onCancel; lockout and
                        // other errors go to onError with their code.
                        if (errorCode == BiometricPrompt.BIOMETRIC_ERROR_CANCELED
                                || errorCode == BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED) {
                            authCallback.onCancel();
                        } else {
                            authCallback.onError(errorCode, String.valueOf(errString));
                        }
                    }
                });
    }

    @Override
    public void cancel() {
        // Stops the last request through its signal; before any authenticate call this does
        // nothing.
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }
}
