/*
 * Holds an SDK authenticator together with the keys, extensions and callback that its
 * authentication capture screen needs, so the screen can be built only when the app asks for it.
 * The page also carries the authenticator selection it belongs to. getFragment and cancel both go
 * to the same SDK authenticator.
 */
package com.qualevik.fido.client.sdk.ui;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;

/**
 * An embedded authenticator's user verification for an authentication, as a page the app shows
 * in its own UI. The capture fragment reports to the authentication that created the page.
 */
public class AuthenticationPagedUIAuthenticator extends PagedUIAuthenticator {

    private final com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator;
    private final Bundle extensions;
    private final com.qualevik.sdk.authenticator.Authenticator.AuthenticatorCallback callback;
    private final AuthenticatorSelection operation;
    /**
     * The registered keys the capture may authenticate with, each with its key store type, passed
     * on unchanged.
     */
    private final com.qualevik.sdk.authenticator.Authenticator.KeyInfo[] keyInfos;

    public AuthenticationPagedUIAuthenticator(Authenticator authenticator,
                                              com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator,
                                              Bundle extensions,
                                              com.qualevik.sdk.authenticator.Authenticator.AuthenticatorCallback callback,
                                              AuthenticatorSelection operation,
                                              com.qualevik.sdk.authenticator.Authenticator.KeyInfo[] keyInfos) {
        super(authenticator);
        this.sdkAuthenticator = sdkAuthenticator;
        this.extensions = extensions;
        this.callback = callback;
        this.operation = operation;
        this.keyInfos = keyInfos;
    }

    /**
     * Builds the fragment from the values stored at construction on each call; any exception from
     * the SDK authenticator reaches the caller.
     */
    public CaptureFragment getFragment() throws Exception {
        return sdkAuthenticator.getAuthenticationFragment(keyInfos, extensions, callback);
    }

    /**
     * Lets the app tell which authenticator selection this page answers.
     */
    public AuthenticatorSelection getOperation() {
        return operation;
    }

    public void cancel() {
        sdkAuthenticator.cancel();
    }
}
