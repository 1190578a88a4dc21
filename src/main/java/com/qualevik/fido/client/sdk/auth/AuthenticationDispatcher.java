/*
 * Declares three ways to start authentication for a login name and authenticator filter. They
 * differ only in the callback type that receives the outcome: the SDK callback, the UAF callback,
 * or the extended UAF callback.
 */
package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.core.AuthenticationCallback;
import com.qualevik.fido.client.sdk.filter.AuthenticatorFilter;
import com.qualevik.fido.client.sdk.core.IUafAuthenticationCallback;
import com.qualevik.fido.client.sdk.core.IUafAuthenticationExCallback;

public interface AuthenticationDispatcher {
    public void authenticateWithCallback(final String loginName, final AuthenticatorFilter authenticatorFilter, final AuthenticationCallback callback);
    public void authenticateWithUafCallback(final String loginName, final AuthenticatorFilter authenticatorFilter, final IUafAuthenticationCallback callback);
    public void authenticateWithUafExCallback(final String loginName, final AuthenticatorFilter authenticatorFilter, final IUafAuthenticationExCallback callback);
}
