package com.qualevik.fido.client.sdk.core.context;

import android.content.Context;

import com.qualevik.fido.client.sdk.keys.KeyRecordStore;

/**
 * The SDK's shared state: the application context and whether initialisation has completed.
 */
public final class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private Context context;
    private volatile boolean initialised;
    private KeyRecordStore keyRecordStore;

    private SdkContext() {
    }

    public static SdkContext getInstance() {
        return INSTANCE;
    }

    public Context getContext() {
        return context;
    }

    public void setContext(Context context) {
        this.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** The registered keys of this app; opened on first use. */
    public synchronized KeyRecordStore getKeyRecordStore() {
        if (keyRecordStore == null) {
            keyRecordStore = new KeyRecordStore(context);
        }
        return keyRecordStore;
    }

    public KeyRecordStore getKeyRepository() {
        return getKeyRecordStore();
    }

    public boolean isInitialised() {
        return initialised;
    }

    public void setInitialised(boolean initialised) {
        this.initialised = initialised;
    }

    // used by com.qualevik.fido.client.sdk.reg
    private final com.qualevik.fido.client.sdk.filter.AuthenticatorFilter authenticatorFilter =
            new com.qualevik.fido.client.sdk.filter.AuthenticatorFilter();

    /** Works out the authenticator sets a request's policy allows. */
    public com.qualevik.fido.client.sdk.filter.AuthenticatorFilter getAuthenticatorFilter() {
        return authenticatorFilter;
    }

    // used by com.qualevik.fido.client.sdk.ados
    private android.os.Bundle parameters = new android.os.Bundle();

    /** The parameters the app initialised the SDK with. */
    public android.os.Bundle getParameters() {
        return parameters;
    }

    public void setParameters(android.os.Bundle parameters) {
        this.parameters = parameters;
    }
}
