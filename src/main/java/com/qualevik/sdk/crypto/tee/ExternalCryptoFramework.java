package com.qualevik.sdk.crypto.tee;

import android.content.Context;
import android.os.Bundle;

import com.qualevik.sdk.crypto.CryptoSdk;
import com.qualevik.sdk.crypto.exception.CryptoImplementationNotAvailableException;

/**
 * The external TEE crypto framework as the crypto SDK sees it. Its library is not part of this
 * build, so initialising it reports that it is not available and it is never supported.
 */
public final class ExternalCryptoFramework {

    private static final ExternalCryptoFramework instance = new ExternalCryptoFramework();

    private boolean supported;

    private ExternalCryptoFramework() {
    }

    public static ExternalCryptoFramework getInstance() {
        return instance;
    }

    public void initialize(Context context, Bundle options, CryptoSdk.IInitializeCallback callback) {
        supported = false;
        callback.onInitializeComplete(new CryptoImplementationNotAvailableException("The external crypto framework is not available in this build."));
    }

    public boolean isSupported() {
        return supported;
    }
}
