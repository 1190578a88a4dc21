package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.ui.RegistrationPagedUIAuthenticator;

/**
 * Registers the authenticators of one AuthenticatorOperations with the manager that holds them.
 */
public interface RegistrationProcessor extends ProtocolHandler {

    /** Told by the processor of the session with the given index. */
    interface RegistrationCallback {

        /** Every authenticator of the operation registered; the results hold one record each. */
        void onComplete(int index, AuthenticatorResults result);

        void onError(Error error);

        /** The application shows the registration of the authenticator itself (paged UI). */
        void onPagedUIAuthenticatorReady(int index, RegistrationPagedUIAuthenticator authenticator);
    }

    void process(AuthenticatorOperations operations, ProtocolSession session, RegistrationCallback callback);
}
