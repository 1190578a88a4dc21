package com.qualevik.fido.client.sdk.model;

/**
 * A UAF deregistration request: the keys to remove.
 */
public class DeregistrationRequest extends UafProtocolMessageBase {
    public DeregisterAuthenticator[] authenticators;
}
