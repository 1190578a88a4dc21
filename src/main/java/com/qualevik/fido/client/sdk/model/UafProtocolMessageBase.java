package com.qualevik.fido.client.sdk.model;

/**
 * Common part of all UAF protocol messages.
 */
public class UafProtocolMessageBase {
    public OperationHeader header;
}
