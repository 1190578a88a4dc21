/*
 * Decrypts data with a session key that is loaded once per instance, preferring the key store key
 * and otherwise using KeyProvider's fallback key. The source of the key decides which of two
 * DefaultCryptography instances does the work: the plain one for a key store key, or the one set
 * to SHA-256 for the fallback key.
 */
package com.qualevik.sdk.crypto.keystore;

import android.content.Context;

import com.qualevik.sdk.crypto.Decryptor;
import com.qualevik.sdk.crypto.cryptography.DefaultCryptography;
import com.qualevik.sdk.crypto.core.KeyProvider;

import javax.crypto.SecretKey;

public class KeyStoreDecryptor implements Decryptor  {
    private Context context;
    private DefaultCryptography cipher;
    private DefaultCryptography hashCipher;
    private KeyProvider keyProvider;
    private SecretKey sessionKey;
    private boolean fromKeyStore;

    public KeyStoreDecryptor(Context context) {
        this.context = context;
        this.keyProvider = new KeyProvider();
        this.cipher = new DefaultCryptography();
        this.hashCipher = new DefaultCryptography();
        this.hashCipher.setDigestAlgorithm("SHA-256");
    }

    // Prefer the key store key; otherwise fall back to the other key source
    private void loadSessionKey() {
        // The key is loaded only on the first decrypt. Later calls keep the same key and source,
        // even if a key store key becomes available afterwards.
        if (sessionKey == null) {
            SecretKey keyStoreKey = keyProvider.getKeyStoreKey(context);
            if (keyStoreKey == null) {
                sessionKey = keyProvider.getFallbackKey(context);
                fromKeyStore = false;
            } else {
                sessionKey = keyStoreKey;
                fromKeyStore = true;
            }
        }
    }

    @Override
    public byte[] decrypt(byte[] data) throws Exception {
        loadSessionKey();
        byte[] decrypted = null;
        if (fromKeyStore == true) {
            decrypted = cipher.decrypt(data, sessionKey);
        } else {
            decrypted = hashCipher.decrypt(data, sessionKey);
        }
        return decrypted;
    }
}
