package com.qualevik.sdk.crypto.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.security.keystore.KeyProperties;
import android.util.Base64;
import android.util.Log;

import com.qualevik.sdk.crypto.KeyGenParameterSpecFactory;
import com.qualevik.sdk.crypto.util.AndroidVersion;

import java.security.KeyStore;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * The SDK's cipher keys: an AES key kept in AndroidKeyStore (Android M and later) and, where the
 * key store cannot be used, a random fallback key kept in the app's private preferences. The
 * fallback key is meant to be used through a digest (see DefaultCryptography.setDigestAlgorithm).
 */
public class KeyProvider {

    public static final String KEY_ALIAS = "com.qualevik.sdk.crypto.cipherKey";

    private static final String PREFS = "com.qualevik.sdk.crypto";
    private static final String FALLBACK_KEY = "fallbackKey";

    /**
     * @return the key store key, created on first use, or null when the key store is not available
     */
    public SecretKey getKeyStoreKey(Context context) {
        if (!AndroidVersion.isMarshmallowOrLater()) {
            return null;
        }
        try {
            KeyStore keyStore = KeyStore.getInstance("AndroidKeyStore");
            keyStore.load(null);
            if (!keyStore.containsAlias(KEY_ALIAS)) {
                KeyGenerator keyGenerator = KeyGenerator.getInstance(KeyProperties.KEY_ALGORITHM_AES, "AndroidKeyStore");
                // DefaultCryptography writes its own random IV, so the key store must accept it.
                keyGenerator.init(KeyGenParameterSpecFactory.newBuilder(KEY_ALIAS, KeyProperties.PURPOSE_ENCRYPT | KeyProperties.PURPOSE_DECRYPT)
                        .setBlockModes(KeyProperties.BLOCK_MODE_CBC)
                        .setEncryptionPaddings(KeyProperties.ENCRYPTION_PADDING_PKCS7)
                        .setRandomizedEncryptionRequired(false)
                        .setKeySize(256)
                        .build());
                return keyGenerator.generateKey();
            }
            return (SecretKey) keyStore.getKey(KEY_ALIAS, null);
        } catch (Exception e) {
            Log.w("DAON", "Key store cipher key not available.", e);
            return null;
        }
    }

    /**
     * @return the fallback key, created on first use
     */
    public SecretKey getFallbackKey(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        String stored = prefs.getString(FALLBACK_KEY, null);
        byte[] raw;
        if (stored == null) {
            raw = new byte[32];
            new SecureRandom().nextBytes(raw);
            prefs.edit().putString(FALLBACK_KEY, Base64.encodeToString(raw, Base64.NO_WRAP)).commit();
        } else {
            raw = Base64.decode(stored, Base64.NO_WRAP);
        }
        return new SecretKeySpec(raw, "AES");
    }

    /** @return whether the fallback key was ever created */
    public boolean hasFallbackKey(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).contains(FALLBACK_KEY);
    }
}
