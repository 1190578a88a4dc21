package com.qualevik.fido.client.sdk.model;

/**
 * A UAF authentication request from the server.
 */
public class AuthenticationRequest extends UafProtocolMessageBase {
    public String challenge;
    public Transaction[] transaction;
    public Policy policy;
}
