/*
 * Holds a filter's answer, built with chained setters that each return this. The kept
 * authenticator sets default to an empty list rather than null, and each flag defaults to false
 * until it is set.
 */
package com.dorrotro.android.client.utils;

import com.dorrotro.android.client.asm.api.uaf.json.AuthenticatorInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * What an authenticator filter answers: the authenticator sets it keeps, or that the user
 * cancelled, the system cancelled or the choice timed out.
 */
public class AuthenticatorFilterOutParams {
    /**
     * Starts empty, so a filter that sets nothing keeps no sets; setAuthenticators replaces the
     * list and can set it to null.
     */
    public List<List<AuthenticatorInfo>> mAuthenticators = new ArrayList<>();
    public boolean mOperationCanceled;
    public boolean mOperationSystemCanceled;
    public boolean mOperationTimeout;
    public boolean mRetryOnCancel;

    public AuthenticatorFilterOutParams setAuthenticators(List<List<AuthenticatorInfo>> authenticators) {
        mAuthenticators = authenticators;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationCanceled(boolean canceled) {
        mOperationCanceled = canceled;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationSystemCanceled(boolean canceled) {
        mOperationSystemCanceled = canceled;
        return this;
    }

    public AuthenticatorFilterOutParams setOperationTimeout(boolean timeout) {
        mOperationTimeout = timeout;
        return this;
    }

    public AuthenticatorFilterOutParams setRetryOnCancel(boolean retry) {
        mRetryOnCancel = retry;
        return this;
    }
}
