package com.qualevik.fido.client.sdk.components;

/**
 * Finds the authenticators this client can use.
 */
public interface DiscoveryManager {

    /** Called once per initialisation, before {@link AsmManager#registerAsms()}. */
    void loadDiscoveryData();
}
