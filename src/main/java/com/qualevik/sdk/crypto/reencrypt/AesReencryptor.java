/*
 * Moves one blob at a time from the old key to the new one. reencrypt decrypts with a cipher that
 * hashes the fallback key through SHA-256, then encrypts again with the key store key. The
 * required flag and the key source live in the preferences CryptoAppInitializer writes.
 * finalizeReencrypt switches the recorded source to the key store and drops the cached wrapping
 * key.
 */
package com.qualevik.sdk.crypto.reencrypt;

import android.content.Context;
import android.content.SharedPreferences;

import com.qualevik.sdk.crypto.Reencryptor;
import com.qualevik.sdk.crypto.core.KeyProvider;
import com.qualevik.sdk.crypto.cryptography.DefaultCryptography;
import com.qualevik.sdk.crypto.security.KeyCipherProvider;

import javax.crypto.SecretKey;

/**
 * Re-encrypts AES data from the fallback key (used through its SHA-256 digest) to the key store
 * key.
 */
public class AesReencryptor implements Reencryptor {

    private final Context context;
    private final KeyProvider keyProvider = new KeyProvider();
    private final DefaultCryptography cipher = new DefaultCryptography();
    private final DefaultCryptography hashCipher = new DefaultCryptography();

    public AesReencryptor(Context context) {
        this.context = context;
        this.hashCipher.setDigestAlgorithm("SHA-256");
    }

    private SharedPreferences prefs() {
        return context.getSharedPreferences(CryptoAppInitializer.PREFS, Context.MODE_PRIVATE);
    }

    @Override
    public boolean isReencryptRequired() {
        return prefs().getBoolean(CryptoAppInitializer.REENCRYPT_REQUIRED, false);
    }

    @Override
    public byte[] reencrypt(byte[] data) throws Exception {
        SecretKey keyStoreKey = keyProvider.getKeyStoreKey(context);
        // With no key store key there is no target to move the data to, so this throws rather than
        // returning the input.
        if (keyStoreKey == null) {
            throw new IllegalStateException("The key store key is not available.");
        }
        byte[] plain = hashCipher.decrypt(data, keyProvider.getFallbackKey(context));
        return cipher.encrypt(plain, keyStoreKey);
    }

    @Override
    public void finalizeReencrypt() {
        prefs().edit()
                .putString(CryptoAppInitializer.KEY_SOURCE, CryptoAppInitializer.SOURCE_KEY_STORE)
                .remove(CryptoAppInitializer.REENCRYPT_REQUIRED)
                .commit();
        // The cache is cleared after the commit, so that a key cached before the switch is not
        // handed out again.
        KeyCipherProvider.clearCache();
    }
}
