/*
 * Carries the state of one authenticate request across an asynchronous AK call. The constructor
 * captures the core, the request, the caller's callback, the UI responses, the matchers and the
 * partly built response. onComplete then passes all of them, together with the AK result or error,
 * to AuthenticatorCore.forwardAuthenticateAkResult.
 */
package com.dorrotro.android.client.asm.core.uaf;

import com.dorrotro.android.client.asm.api.uaf.json.ASMResponse;
import com.dorrotro.android.client.asm.api.uaf.json.AuthenticateIn;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.uaf.asmcore.AKProcessor;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Implements the raw ICompletionCallback, so the result arrives as Object and the fields use raw
 * collection types.
 */
public final class AuthenticateCompletionCallback implements ICompletionCallback {
    public final AuthenticatorCore authenticatorCore;
    public final String origin;
    public final AuthenticateIn authenticateIn;
    public final String appId;
    public final ICompletionCallback callback;
    public final ActivityProxy activityProxy;
    /**
     * Every field is final and set once in the constructor, so an instance stays tied to the
     * inputs it was built with.
     */
    public final ArrayList extensions;
    public final byte[] challenge;
    public final AuthenticatorCore.TCDisplayResponse tcDisplayResponse;
    public final AuthenticatorCore.UserVerifyResponse userVerifyResponse;
    public final byte[] rawData;
    public final List matchers;
    public final HashMap params;
    public final ASMResponse asmResponse;

    public AuthenticateCompletionCallback(AuthenticatorCore authenticatorCore,
                                          String origin,
                                          AuthenticateIn authenticateIn,
                                          String appId,
                                          ICompletionCallback callback,
                                          ActivityProxy activityProxy,
                                          ArrayList extensions,
                                          byte[] challenge,
                                          AuthenticatorCore.TCDisplayResponse tcDisplayResponse,
                                          AuthenticatorCore.UserVerifyResponse userVerifyResponse,
                                          byte[] rawData,
                                          List matchers,
                                          HashMap params,
                                          ASMResponse asmResponse) {
        this.authenticatorCore = authenticatorCore;
        this.origin = origin;
        this.authenticateIn = authenticateIn;
        this.appId = appId;
        this.callback = callback;
        this.activityProxy = activityProxy;
        this.extensions = extensions;
        this.challenge = challenge;
        this.tcDisplayResponse = tcDisplayResponse;
        this.userVerifyResponse = userVerifyResponse;
        this.rawData = rawData;
        this.matchers = matchers;
        this.params = params;
        this.asmResponse = asmResponse;
    }

    @Override
    public final void onComplete(Object result, Throwable ex) {
        AuthenticatorCore.forwardAuthenticateAkResult(authenticatorCore,
                origin,
                authenticateIn,
                appId,
                callback,
                activityProxy,
                extensions,
                challenge,
                tcDisplayResponse,
                userVerifyResponse,
                rawData,
                matchers,
                params,
                asmResponse,
                (AKProcessor.UafAKResponseParams)result,
                ex);
    }
}
