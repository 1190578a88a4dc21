package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.auth.OperationManagerAware;

import java.util.HashMap;
import java.util.Map;

/**
 * Manager for a group of authenticators.
 * Stores a list of authenticators it manages.
 *
 * @param <T> the authenticator type
 */
public abstract class BaseAuthenticatorManager<T extends AuthenticatorWrapper> implements AsmDescriptor {

    /**
     * Keyed by AAID, so adding an entry whose AAID is already present replaces the earlier one.
     */
    private Map<String, AuthenticatorEntry<T>> authenticators = new HashMap<String, AuthenticatorEntry<T>>();
    /**
     * Holds only the most recently started operation. Each start method replaces it, and responses
     * and UI cancels go to it alone.
     */
    private ResponseHandler activeOperation;

    /**
     * ABC for authenticator-specific registration operation
     */
    public abstract RegistrationProcessor createRegistrationHandler();

    /**
     * ABC for authenticator-specific authentication (sign) operation
     */
    public abstract AuthenticationOperation createAuthenticationHandler();

    /**
     * ABC for authenticator-specific deregistration operation
     */
    public abstract AsmOperation createDeregistrationHandler();

    /**
     * Get the authenticators managed by this AsmDescriptor
     */
    @Override
    public AuthenticatorEntry<T>[] getAuthenticators() {
        // The order follows the HashMap, not the order in which entries were added.
        return authenticators.values().toArray(new AuthenticatorEntry[authenticators.size()]);
    }

    /**
     * Cancel the current operation's user interface.
     */
    @Override
    public void cancelAuthenticationUI() {
        if (activeOperation != null) {
            activeOperation.cancelAuthenticationUI();
        }
    }

    /**
     * Add an authenticator to this manager, keyed by its AAID.
     */
    @Override
    public void addAuthenticator(AuthenticatorEntry authenticator) {
        // The key is read through the entry's wrapper and model, so neither may be null.
        authenticators.put(authenticator.getWrapper().getModel().getAaid(), authenticator);
    }

    @Override
    public AuthenticatorEntry<T> getAuthenticator(String aaid){
        // Returns null when no entry has this AAID.
        return authenticators.get(aaid);
    }

    /**
     * Start registration with a new registration operation.
     *
     * @param ops      set of viable authenticators.
     * @param session  the protocol session holding the registration request
     * @param callback to call on registration response.
     */
    public void startRegistration(AuthenticatorOperations ops, ProtocolSession session, RegistrationProcessor.RegistrationCallback callback) {
        RegistrationProcessor op = createRegistrationHandler();
        // Set before start so that a response arriving while start runs is routed to this
        // operation.
        activeOperation = op;
        op.process(ops, session, callback);
    }

    /**
     * Start authentication with a new authentication operation.
     *
     * @param ops      set of viable authenticators
     * @param session  the protocol session holding the authentication request
     * @param callback to call on authentication response
     */
    public void startAuthentication(AuthenticatorOperations ops, ProtocolSession session, AuthenticationOperation.AuthenticationCallback callback) {
        AuthenticationOperation op = createAuthenticationHandler();
        activeOperation = op;
        op.process(ops, session, callback);
    }

    /**
     * Start deregistration with a new deregistration operation.
     *
     * @param deregistrationParams deregistration parameters
     * @param callback             to call on deregistration response
     */
    @Override
    public void startDeregistration(DeregistrationParams deregistrationParams, AsmOperation.DeregistrationCallback callback) {
        AsmOperation op = createDeregistrationHandler();
        activeOperation = op;
        ((OperationManagerAware)op).setManager(this);
        op.start(deregistrationParams, callback);
    }

    /**
     * Deliver response to active operation.
     *
     * @param protocol UAF protocol
     * @param asmResponse response from the ASM
     * @param callback callback for the response
     */
    @Override
    public void handleResponse(int protocol, String asmResponse, ResponseHandler.ResponseCallback callback) {
        if((activeOperation != null)) {
            activeOperation.handleResponse(protocol, asmResponse, callback);
        } else {
            // With no operation started, the callback still gets an answer: a null response.
            callback.onResponse(null);
        }
    }
}
