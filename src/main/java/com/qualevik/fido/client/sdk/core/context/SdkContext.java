package com.qualevik.fido.client.sdk.core.context;

import android.content.Context;

/**
 * The SDK's shared state: the application context and whether initialisation has completed.
 */
public final class SdkContext {

    private static final SdkContext INSTANCE = new SdkContext();

    private Context context;
    private volatile boolean initialised;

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

    public boolean isInitialised() {
        return initialised;
    }

    public void setInitialised(boolean initialised) {
        this.initialised = initialised;
    }
}
