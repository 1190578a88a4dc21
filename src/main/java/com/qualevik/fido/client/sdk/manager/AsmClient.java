package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * An embedded authenticator as its manager keeps it: the UAF metadata and the authenticator SDK
 * object that verifies the user and holds the keys.
 */
public class AsmClient extends AuthenticatorWrapper {

    private final com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator;

    public AsmClient(Authenticator metadata, com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator) {
        super(metadata);
        this.sdkAuthenticator = sdkAuthenticator;
    }

    public com.qualevik.sdk.authenticator.Authenticator getSdkAuthenticator() {
        return sdkAuthenticator;
    }
}
