package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.authenticator.AuthenticatorResults;
import com.qualevik.fido.client.sdk.core.Error;

/**
 * Signs the authentication (or transaction) of one AuthenticatorOperations with the authenticators
 * of the manager that holds them.
 */
public interface AuthenticationOperation extends ProtocolHandler {

    /** Told by the operation of the session with the given index. */
    interface AuthenticationCallback {

        /** Every authenticator of the operation signed; the results hold one assertion each. */
        void onComplete(int index, AuthenticatorResults result);

        void onError(Error error);
    }

    void process(AuthenticatorOperations operations, ProtocolSession session, AuthenticationCallback callback);
}
