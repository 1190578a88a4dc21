package com.garletra.android.framework.service;

import android.content.Context;

import com.dorrotro.android.client.utils.AppSDKConfig;

/**
 * The process-wide UAF client (FIDO client) state: the application context it runs in and its
 * configuration (AppSDKConfig, from the "mfac_config" resource).
 */
public final class Mfac {

    private static final Mfac sInstance = new Mfac();

    private Context mContext;

    private boolean mEnabled = true;

    private Mfac() {
    }

    public static Mfac Instance() {
        return sInstance;
    }

    /** Binds the client to the application; the first context given decides the configuration. */
    public synchronized void init(Context context) {
        if (mContext == null && context != null) {
            mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
        }
    }

    public synchronized Context getContext() {
        return mContext;
    }

    public AppSDKConfig getConfig() {
        return AppSDKConfig.getInstance(getContext());
    }

    public boolean isEnabled() {
        return mEnabled;
    }

    public void setEnabled(boolean enabled) {
        mEnabled = enabled;
    }

    /**
     * The end-user licence agreement prompt before a first registration. This client ships no
     * agreement text of its own, so there is nothing to accept and the registration goes on.
     */
    public void showEulaDialog() {
    }
}
