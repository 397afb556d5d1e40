/*
 * Builds AES/CBC ciphers bound to a single Android Keystore key that needs user authentication,
 * and wraps them in FingerprintManager or BiometricPrompt crypto objects. Every create call goes
 * through createCipher, which gets the key via getOrCreateKey and so generates it on first use.
 * createCipher then initialises the cipher for the requested mode. A key the system reports as
 * permanently invalidated is deleted, so the next call generates a fresh one.
 */
package com.belrazo.mepwl.biometric;

import android.hardware.biometrics.BiometricPrompt;
import android.hardware.fingerprint.FingerprintManager;
import android.security.keystore.KeyGenParameterSpec;
import android.security.keystore.KeyPermanentlyInvalidatedException;
import android.security.keystore.KeyProperties;

import java.security.Key;
import java.security.KeyStore;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.spec.IvParameterSpec;

/**
 * Factory implementation, it helps to create cipher object.
 */
public class KeyStoreCipherFactory {
    /**
     * Loaded in the constructor; every key lookup, creation and deletion goes through this store.
     */
    final KeyStore keyStore;


    public KeyStoreCipherFactory() throws Exception {
        this.keyStore = KeyStore.getInstance("AndroidKeyStore");
        this.keyStore.load(null);
    }

    public FingerprintManager.CryptoObject createFingerprintCryptoObject(int mode, byte[] iv) throws Exception {
        Cipher cipher = createCipher(mode, iv);
        return new FingerprintManager.CryptoObject(cipher);
    }

    public Cipher createCipher(int mode, byte[] iv) throws Exception {
        Key key = getOrCreateKey();
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7Padding");
        try {
            // In encrypt mode the cipher picks a fresh IV. Every other mode uses the passed iv,
            // which must be the one that encryption produced.
            if (mode == Cipher.ENCRYPT_MODE) {
                cipher.init(mode, key);
            } else {
                cipher.init(mode, key, new IvParameterSpec(iv));
            }
        } catch (KeyPermanentlyInvalidatedException e) {
            // The key can no longer be used; drop it so a new one is generated next time.
            keyStore.deleteEntry("se_key_name");
            throw e;
        }

        return cipher;
    }

    /**
     * Takes iv before mode, the reverse order of createFingerprintCryptoObject.
     */
    public BiometricPrompt.CryptoObject createPromptCryptoObject(byte[] iv, int mode) throws Exception {
        Cipher cipher = createCipher(mode, iv);
        return new BiometricPrompt.CryptoObject(cipher);
    }

    void createKey() throws Exception {
        KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES,
                "AndroidKeyStore");
        // Each use of the key requires user authentication, so ciphers from this key only work
        // after the crypto object's authentication succeeds.
        KeyGenParameterSpec keySpec = new KeyGenParameterSpec.Builder(
                "se_key_name",
                KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                .setUserAuthenticationRequired(true)
                .build();
        keyGenerator.init(keySpec);
        keyGenerator.generateKey();
    }

    Key getOrCreateKey() throws Exception {
        if (!this.keyStore.isKeyEntry("se_key_name")) {
            createKey();
        }
        return this.keyStore.getKey("se_key_name", null);
    }
}
