package com.qualevik.fido.client.sdk.core;

/** Result of a UAF deregistration. */
public interface IUafDeregistrationCallback {
    void onUafDeregistrationComplete();

    void onUafDeregistrationFailed(int code, String message);
}
