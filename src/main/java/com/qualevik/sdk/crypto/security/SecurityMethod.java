package com.qualevik.sdk.crypto.security;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorage;
import com.qualevik.sdk.crypto.cryptography.DefaultCryptography;
import com.qualevik.sdk.crypto.keystore2.SoftwareKeyStore;
import com.qualevik.sdk.crypto.storage.CryptoSecureStorage;

/**
 * One way of protecting keys, named as in the keyStoreOrder option. The key store it creates
 * reports that name as its type, so a key can be found again through the same method.
 */
public abstract class SecurityMethod {

    private final String name;

    protected SecurityMethod(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    /** Whether this device offers the method. */
    public abstract boolean isAvailable();

    public SecureKeyStore createKeyStore(Context context, Bundle options) throws Exception {
        Bundle properties = options != null ? new Bundle(options) : new Bundle();
        properties.putString("keystore.property.type", name);
        return new SoftwareKeyStore(context, new DefaultCryptography(), KeyCipherProvider.getKeyCipher(context, CryptoSdk.getInstance().getCipherAlgorithm()), properties);
    }

    public SecureStorage createStorage(Context context, Bundle options) throws Exception {
        return new CryptoSecureStorage(context, new DefaultCryptography(), KeyCipherProvider.getKeyCipher(context, CryptoSdk.getInstance().getCipherAlgorithm()));
    }
}
