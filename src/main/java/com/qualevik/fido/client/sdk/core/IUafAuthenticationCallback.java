package com.qualevik.fido.client.sdk.core;

/** Result of a UAF authentication (the callback form without the extended details). */
public interface IUafAuthenticationCallback {
    void onUafAuthenticationComplete(String uafResponse);

    void onUafAuthenticationFailed(Error error);
}
