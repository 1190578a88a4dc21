package com.qualevik.sdk.crypto.security;

import android.util.Log;

import java.security.KeyStore;

/**
 * Loads AndroidKeyStore once before the crypto SDK probes it, so that a device without a usable
 * key store is logged once rather than failing in each security method.
 */
public final class KeystoreInitializer {

    private static boolean keyStoreLoaded;

    private KeystoreInitializer() {
    }

    public static synchronized void initialize() {
        if (keyStoreLoaded) {
            return;
        }
        try {
            KeyStore.getInstance("AndroidKeyStore").load(null);
            keyStoreLoaded = true;
        } catch (Exception e) {
            Log.w("DAON", "AndroidKeyStore could not be loaded.", e);
        }
    }

    /** @return whether AndroidKeyStore loaded */
    public static synchronized boolean isKeyStoreLoaded() {
        return keyStoreLoaded;
    }
}
