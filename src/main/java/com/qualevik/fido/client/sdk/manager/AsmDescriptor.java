package com.qualevik.fido.client.sdk.manager;

/**
 * An authenticator manager: the authenticators of one kind and how operations reach them.
 */
public interface AsmDescriptor {

    /** How the manager's authenticators are reached. */
    enum ManagerType {
        Embedded,
        ADoS,
        ClientWithIntentInterface,
        AsmWithIntentInterface
    }

    AuthenticatorEntry[] getAuthenticators();

    void addAuthenticator(AuthenticatorEntry authenticator);

    AuthenticatorEntry getAuthenticator(String aaid);

    void cancelAuthenticationUI();

    ManagerType getType();

    String getName();

    void startDeregistration(DeregistrationParams deregistrationParams, AsmOperation.DeregistrationCallback callback);

    void handleResponse(int protocol, String asmResponse, ResponseHandler.ResponseCallback callback);
}
