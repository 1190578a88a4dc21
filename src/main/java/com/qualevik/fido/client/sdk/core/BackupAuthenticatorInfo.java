package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * Offered when the chosen authenticator cannot be used: the authenticators that may stand in for
 * it.
 */
public class BackupAuthenticatorInfo {
    private final Authenticator[] authenticators;

    public BackupAuthenticatorInfo(Authenticator[] authenticators) {
        this.authenticators = authenticators;
    }

    public Authenticator[] getAuthenticators() {
        return authenticators;
    }
}
