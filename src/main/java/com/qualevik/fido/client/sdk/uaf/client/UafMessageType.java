package com.qualevik.fido.client.sdk.uaf.client;

/**
 * The UAF operation a message sent to another app's FIDO client carries.
 */
public enum UafMessageType {
    Registration,
    Authentication,
    Deregistration
}
