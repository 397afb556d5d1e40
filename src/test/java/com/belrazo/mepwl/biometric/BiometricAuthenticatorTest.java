package com.belrazo.mepwl.biometric;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BiometricAuthenticatorTest {

    @Test
    public void fingerprintSwitchIsKeptPerUserWhileTheSecretSlotIsShared() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        BiometricAuthenticator authenticator = new BiometricAuthenticator(activity);

        authenticator.setStoredUserId("bob");
        authenticator.setStoredPassword("secret-of-bob");
        authenticator.setFingerprintSwitchEnabled(true, "bob");

        // a second authenticator reads what the first stored
        BiometricAuthenticator later = new BiometricAuthenticator(activity);
        assertTrue(later.isFingerprintSwitchEnabled("bob"));
        assertFalse(later.isFingerprintSwitchEnabled("alice"));
        assertEquals("bob", later.getStoredUserId());

        later.setStoredUserId("alice");
        later.setStoredPassword("secret-of-alice");
        assertEquals("secret-of-alice", authenticator.getStoredPassword());
        assertTrue(authenticator.isFingerprintSwitchEnabled("bob"));
    }
}
