package com.qualevik.fido.client.sdk.core;

/** Result of a UAF registration (the callback form without the extended details). */
public interface IUafRegistrationCallback {
    void onUafRegistrationComplete(String uafResponse);

    void onUafRegistrationFailed(Error error);
}
