package com.qualevik.fido.client.sdk.components;

/**
 * Makes the authenticator managers found at initialisation known to the client's operations.
 */
public interface AsmManager {

    /** Called once per initialisation, after {@link DiscoveryManager#loadDiscoveryData()}. */
    void registerAsms();
}
