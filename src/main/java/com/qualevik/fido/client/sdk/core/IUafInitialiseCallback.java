/*
 * Completion carries no data; failure gives a bare code and message.
 */
package com.qualevik.fido.client.sdk.core;

/**
 * Result of {@link IFidoSdk#initialise}.
 */
public interface IUafInitialiseCallback {
    void onUafInitialiseComplete();

    void onUafInitialiseFailed(int code, String message);
}
