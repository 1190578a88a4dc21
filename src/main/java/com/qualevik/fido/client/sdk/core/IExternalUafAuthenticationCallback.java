package com.qualevik.fido.client.sdk.core;

/**
 * Receives the outcome of an authentication run for an external UAF client or ASM.
 */
public interface IExternalUafAuthenticationCallback {
    void onUafAuthenticationComplete(String uafResponse);

    void onUafAuthenticationFailed(Error error);
}
