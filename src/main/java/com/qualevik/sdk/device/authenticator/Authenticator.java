/*
 * Base type for the authenticator providers. Subclasses implement the availability and enrollment
 * checks, authentication and cancel. This class holds the Context, the listener that receives
 * results, and a lockout threshold that subclasses read to decide when repeated failures end an
 * attempt.
 */
package com.qualevik.sdk.device.authenticator;

import android.content.Context;
import android.os.Bundle;

import java.security.Signature;

public abstract class Authenticator
{
    /**
     * Zero means no lockout, and subclasses skip the threshold check while it is 0.
     */
    private int lockoutThreshold = 0;
    private AuthenticationListener listener = null;
    private Context context;

    public abstract boolean isAvailable();
    public abstract boolean hasEnrolled();
    public abstract void authenticate2(Signature signature, Bundle options);  // note: Signature may be null
    public abstract void cancel();
    public abstract String getProviderName();

    public boolean usesDialog() {
        return false;
    }

    public Authenticator(Context context) {
        this.context = context;
    }

    public void probe(Signature signature) throws Exception {
    }

    protected int getLockoutThreshold()
    {
        return lockoutThreshold;
    }

    public AuthenticationListener getListener() {
        return listener;
    }

    public Context getContext() {
        return context;
    }

    public void setLockoutThreshold(int lockoutThreshold)
    {
        // Zero and negative values are ignored, so this method cannot set the threshold back to 0
        // once it is positive.
        if (lockoutThreshold > 0) {
            this.lockoutThreshold = lockoutThreshold;
        }
    }

    public void setListener(AuthenticationListener listener) {
        this.listener = listener;
    }
}
