package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * An authenticator as a manager keeps it: its UAF metadata.
 */
public class AuthenticatorWrapper {

    private final Authenticator model;

    public AuthenticatorWrapper(Authenticator model) {
        this.model = model;
    }

    public Authenticator getModel() {
        return model;
    }

    public Authenticator getMetadata() {
        return model;
    }
}
