package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.AdosAuthenticator;

/**
 * An ADoS authenticator as its manager keeps it: the UAF metadata and the authenticator that
 * runs the user verification on the server.
 */
public class AdosAuthenticatorWrapper extends AuthenticatorWrapper {

    private final AdosAuthenticator authenticator;

    public AdosAuthenticatorWrapper(Authenticator model, AdosAuthenticator authenticator) {
        super(model);
        this.authenticator = authenticator;
    }

    public AdosAuthenticator getAuthenticator() {
        return authenticator;
    }
}
