package com.garletra.android.framework.tm.core.prov;

import android.content.Context;

import com.dorrotro.android.client.asm.authenticator.KSUtils;

/**
 * Seals an authenticator's stored data with the app's key store wrapping key, so the data is
 * only readable on this device by this app.
 */
public class CryptoModule {

    private final String authenticatorId;
    private final Context context;

    public CryptoModule(String authenticatorId, Context context) {
        this.authenticatorId = authenticatorId;
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public String getAuthenticatorId() {
        return authenticatorId;
    }

    public Context getContext() {
        return context;
    }

    public byte[] encrypt(byte[] data) {
        return KSUtils.wrapObject(data);
    }

    public byte[] decrypt(byte[] data) {
        return KSUtils.unwrapObject(data);
    }
}
