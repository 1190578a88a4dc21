package com.qualevik.fido.client.sdk.core;

/** A UAF client operation whose authenticator UI can be closed from outside. */
public interface IUafCancellableClientOperation extends IUafClientOperation {
    void cancelAuthenticationUI();
}
