package com.qualevik.fido.client.sdk.auth;

import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;

/**
 * Interface to inform the result AuthenticatorInfo
 */
public interface ResultCallback {
    /**
     * Delivers the authenticator info for a finished operation.
     */
    void onResult(AuthenticatorInfo authenticatorInfo);
}
