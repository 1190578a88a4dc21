package com.qualevik.fido.client.sdk.auth;

/**
 * Authentication on the authenticators of the ADoS manager: run by the
 * {@link AdosAuthenticationTask}, which sends the capture data to the server.
 */
public class AdosAuthenticationOperation extends EmbeddedAuthenticationOperation {

    @Override
    protected AuthenticationFlow createFlow() {
        return new AdosAuthenticationTask();
    }
}
