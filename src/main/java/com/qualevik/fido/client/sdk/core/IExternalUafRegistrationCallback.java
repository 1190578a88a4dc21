package com.qualevik.fido.client.sdk.core;

/** Result of a registration run by an external UAF client or ASM. */
public interface IExternalUafRegistrationCallback {
    void onUafRegistrationComplete(String uafResponse);

    void onUafRegistrationFailed(Error error);
}
