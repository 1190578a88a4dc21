package com.qualevik.sdk.crypto.security;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.SecureKeyStore;
import com.qualevik.sdk.crypto.SecureStorage;
import com.qualevik.sdk.crypto.exception.CryptoImplementationNotAvailableException;

/**
 * Keys in the external trusted execution environment (TEE) crypto framework. The framework is not part of this build, so the method is available only where CryptoSdk found it, and no key store can be made from it here.
 */
public class TeeMethod extends SecurityMethod {

    public TeeMethod() {
        super("TEE");
    }

    @Override
    public boolean isAvailable() {
        return CryptoSdk.getInstance().isExtCryptoSupported();
    }

    @Override
    public SecureKeyStore createKeyStore(Context context, Bundle options) throws Exception {
        throw new CryptoImplementationNotAvailableException("The external crypto framework is not available.");
    }

    @Override
    public SecureStorage createStorage(Context context, Bundle options) throws Exception {
        throw new CryptoImplementationNotAvailableException("The external crypto framework does not offer secure storage.");
    }
}
