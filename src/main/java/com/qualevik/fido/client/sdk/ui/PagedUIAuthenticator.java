package com.qualevik.fido.client.sdk.ui;

import com.qualevik.fido.client.sdk.model.Authenticator;

/**
 * One authenticator whose capture screen the app shows itself, as a page of its own UI.
 */
public abstract class PagedUIAuthenticator {
    private final Authenticator authenticator;

    protected PagedUIAuthenticator(Authenticator authenticator) {
        this.authenticator = authenticator;
    }

    public Authenticator getAuthenticator() {
        return authenticator;
    }
}
