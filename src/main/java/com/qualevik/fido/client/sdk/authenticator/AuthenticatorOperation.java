package com.qualevik.fido.client.sdk.authenticator;

import com.qualevik.fido.client.sdk.adapter.AuthenticatorSelection;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafCancellableClientOperation;
import com.qualevik.fido.client.sdk.model.AuthenticatorInfo;
import com.qualevik.fido.client.sdk.operation.AuthenticatorHolder;
import com.qualevik.fido.client.sdk.reg.RegistrationEntry;
import com.qualevik.fido.client.sdk.ui.RegistrationPagedUIAuthenticator;

/**
 * The operation on the authenticators of one selection (all reached the same way).
 */
public interface AuthenticatorOperation extends IUafCancellableClientOperation, AbortHandler {

    /** Receives the outcome of the authenticators' registration. */
    interface SelectionListener {
        void onPagedUIAuthenticator(int index, RegistrationPagedUIAuthenticator authenticator);

        void onAuthenticatorRegistered(int index, AuthenticatorResults<RegistrationEntry> results);

        void onRegistrationFailed(Error error);
    }

    AuthenticatorInfo.AuthenticatorStatus getStatus();

    AuthenticatorHolder[] getBindings();

    /** Registers the selection's authenticators; the outcome goes to the listener. */
    void register(AuthenticatorSelection selection, RegistrationState state, SelectionListener listener);
}
