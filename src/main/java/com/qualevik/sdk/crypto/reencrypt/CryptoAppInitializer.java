package com.qualevik.sdk.crypto.reencrypt;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevik.sdk.crypto.core.KeyProvider;

/**
 * Records which key source protects the app's encrypted data. Data first written under the
 * fallback key must be re-encrypted once the key store key can be had (e.g. after an OS upgrade).
 */
public final class CryptoAppInitializer {

    static final String PREFS = "com.qualevik.sdk.crypto.reencrypt";
    static final String KEY_SOURCE = "keySource";
    static final String REENCRYPT_REQUIRED = "reencryptRequired";
    static final String SOURCE_KEY_STORE = "keyStore";
    static final String SOURCE_FALLBACK = "fallback";

    private CryptoAppInitializer() {
    }

    public static void initialize(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
        boolean keyStore = new KeyProvider().getKeyStoreKey(context) != null;
        String recorded = prefs.getString(KEY_SOURCE, null);
        if (recorded == null) {
            prefs.edit().putString(KEY_SOURCE, keyStore ? SOURCE_KEY_STORE : SOURCE_FALLBACK).commit();
        } else if (keyStore && SOURCE_FALLBACK.equals(recorded)) {
            prefs.edit().putBoolean(REENCRYPT_REQUIRED, true).commit();
        }
    }
}
