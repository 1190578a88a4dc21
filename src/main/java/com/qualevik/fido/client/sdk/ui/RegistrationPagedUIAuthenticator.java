package com.qualevik.fido.client.sdk.ui;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.manager.AuthenticatorOperations;
import com.qualevik.fido.client.sdk.model.Authenticator;
import com.qualevik.sdk.authenticator.capture.CaptureFragment;

/**
 * An embedded authenticator's registration, as a page the app shows in its own UI. The capture
 * fragment reports to the registration that created the page.
 */
public class RegistrationPagedUIAuthenticator extends PagedUIAuthenticator {

    private final com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator;
    private final Bundle extensions;
    private final com.qualevik.sdk.authenticator.Authenticator.AuthenticatorCallback callback;
    private final AuthenticatorOperations operation;
    private final String keyId;

    public RegistrationPagedUIAuthenticator(Authenticator authenticator,
                                            com.qualevik.sdk.authenticator.Authenticator sdkAuthenticator,
                                            Bundle extensions,
                                            com.qualevik.sdk.authenticator.Authenticator.AuthenticatorCallback callback,
                                            AuthenticatorOperations operation,
                                            String keyId) {
        super(authenticator);
        this.sdkAuthenticator = sdkAuthenticator;
        this.extensions = extensions;
        this.callback = callback;
        this.operation = operation;
        this.keyId = keyId;
    }

    /** The capture screen that enrols the user and creates the key. */
    public CaptureFragment getFragment() throws Exception {
        return sdkAuthenticator.getRegistrationFragment(keyId, extensions, callback);
    }

    public AuthenticatorOperations getOperation() {
        return operation;
    }

    public String getKeyId() {
        return keyId;
    }

    /** Stops the capture the page shows. */
    public void cancel() {
        sdkAuthenticator.cancel();
    }
}
