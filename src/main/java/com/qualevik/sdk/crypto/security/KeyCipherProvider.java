package com.qualevik.sdk.crypto.security;

import android.content.Context;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.core.KeyProvider;
import com.qualevik.sdk.crypto.exception.SecurityFactoryException;

import java.security.MessageDigest;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

/**
 * Gives the key that wraps the SDK's stored keys and data: the key store key where the device has
 * one, else the SHA-256 digest of the fallback key (the same key KeyStoreDecryptor derives). The
 * key is kept in memory while the crypto SDK is set to cache it.
 */
public final class KeyCipherProvider {

    private static SecretKey cachedKey;

    private KeyCipherProvider() {
    }

    public static synchronized SecretKey getKeyCipher(Context context, String algorithm) throws SecurityFactoryException {
        if (!"AES".equals(algorithm)) {
            throw new SecurityFactoryException("Unrecognized cipher algorithm: " + algorithm);
        }
        if (cachedKey != null && CryptoSdk.getInstance().isCipherKeyCached()) {
            return cachedKey;
        }
        KeyProvider keyProvider = new KeyProvider();
        SecretKey key = keyProvider.getKeyStoreKey(context);
        if (key == null) {
            try {
                byte[] digest = MessageDigest.getInstance("SHA-256").digest(keyProvider.getFallbackKey(context).getEncoded());
                key = new SecretKeySpec(digest, "AES");
            } catch (Exception e) {
                throw new SecurityFactoryException("No cipher key could be made.", e);
            }
        }
        cachedKey = CryptoSdk.getInstance().isCipherKeyCached() ? key : null;
        return key;
    }

    /** Forgets the cached key, e.g. after the key source changed. */
    public static synchronized void clearCache() {
        cachedKey = null;
    }
}
