package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * The app's answer to a choose-authenticator request: the authenticator set it picked, or why
 * none.
 */
public interface IChooseAuthenticatorCallback {
    void onChooseAuthenticatorComplete(Authenticator[] authenticators);

    void onChooseAuthenticatorFailed(String message);
}
