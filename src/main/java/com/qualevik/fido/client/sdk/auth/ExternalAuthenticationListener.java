package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.core.IAuthenticationListener;
import com.qualevik.fido.client.sdk.core.IExternalUafAuthenticationCallback;

/**
 * Adds a finish signal to the authentication and external UAF callbacks.
 */
public interface ExternalAuthenticationListener extends IAuthenticationListener, IExternalUafAuthenticationCallback {
    void onAuthenticationFinished();
}
