/*
 * Wraps the platform FingerprintManager: authenticate builds a key-store CryptoObject for the
 * mode, asks for a fingerprint, and on success runs the unlocked cipher over the password through
 * deliver. Encrypt mode turns plain text into "iv:data", both parts Base64; decrypt mode splits
 * that text, using the IV to set up the cipher and the data part as input. ivOf and deliver are
 * static and are also used by PromptAuthenticator.
 */
package com.belrazo.mepwl.biometric;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Build;
import android.os.CancellationSignal;
import android.util.Base64;

import java.nio.charset.StandardCharsets;

import javax.crypto.Cipher;

/**
 * Fingerprint authentication for API 23 to 27 through FingerprintManager. The password is kept
 * encrypted by a key of the Android key store that needs the user's fingerprint: encrypt mode
 * hands back "iv:data" (both Base64), decrypt mode takes that text and hands back the password.
 */
@TargetApi(Build.VERSION_CODES.M)
class FingerprintAuthenticator implements BiometricImpl {
    private final FingerprintManager fingerprintManager;
    /**
     * Kept from the last authenticate call so cancel can stop that request; null before any call.
     */
    private CancellationSignal cancellationSignal;

    FingerprintAuthenticator(Activity activity) {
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
        FingerprintManager.CryptoObject cryptoObject;
        try {
            // Any failure building the crypto object, such as stored text without ':' in decrypt
            // mode, goes to onError with code -1, and no fingerprint request starts.
            cryptoObject = new KeyStoreCipherFactory().createFingerprintCryptoObject(mode, ivOf(mode, passwd));
        } catch (Exception e) {
            authCallback.onError(-1, e.getMessage());
            return;
        }
        fingerprintManager.authenticate(cryptoObject, cancellationSignal, 0, new FingerprintManager.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManager.AuthenticationResult result) {
                deliver(result.getCryptoObject().getCipher(), mode, passwd, authCallback);
            }

            @Override
            public void onAuthenticationHelp(int helpCode, CharSequence helpString) {
                // Help hints and a rejected finger both map to onHelp; the request stays active,
                // so the same callback can still succeed or fail with an error later.
                authCallback.onHelp();
            }

            @Override
            public void onAuthenticationFailed() {
                authCallback.onHelp();
            }

            @Override
            public void onAuthenticationError(int errorCode, CharSequence errString) {
                // Only FINGERPRINT_ERROR_CANCELED counts as a cancel; lockout, timeout and other
                // errors pass their code and text to onError.
                if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    authCallback.onCancel();
                } else {
                    authCallback.onError(errorCode, String.valueOf(errString));
                }
            }
        }, null);
    }

    @Override
    public void cancel() {
        if (cancellationSignal != null) {
            cancellationSignal.cancel();
        }
    }

    /** The IV that decrypt mode needs, read from the stored "iv:data"; none in encrypt mode. */
    static byte[] ivOf(int mode, String passwd) {
        // For stored text "X:Y" only X is decoded; text without ':' makes substring throw, and
        // authenticate reports that as an error.
        if (mode == Cipher.ENCRYPT_MODE) {
            return null;
        }
        return Base64.decode(passwd.substring(0, passwd.indexOf(':')), Base64.NO_WRAP);
    }

    /** Runs the unlocked cipher over the password and hands the result on. */
    static void deliver(Cipher cipher, int mode, String passwd, BiometricAuthenticator.AuthCallback authCallback) {
        try {
            if (mode == Cipher.ENCRYPT_MODE) {
                // The IV is read from the cipher after it has encrypted and is stored next to the
                // data, because decrypting needs that same IV.
                byte[] data = cipher.doFinal(passwd.getBytes(StandardCharsets.UTF_8));
                authCallback.onPasswordReceived(Base64.encodeToString(cipher.getIV(), Base64.NO_WRAP) + ":"
                        + Base64.encodeToString(data, Base64.NO_WRAP));
            } else {
                // Everything after the first ':' is the Base64 data; a failed decode or decrypt
                // goes to onError with code -1.
                byte[] data = Base64.decode(passwd.substring(passwd.indexOf(':') + 1), Base64.NO_WRAP);
                authCallback.onPasswordReceived(new String(cipher.doFinal(data), StandardCharsets.UTF_8));
            }
        } catch (Exception e) {
            authCallback.onError(-1, e.getMessage());
        }
    }
}
