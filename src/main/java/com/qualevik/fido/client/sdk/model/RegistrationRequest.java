package com.qualevik.fido.client.sdk.model;

/**
 * A UAF registration request from the server.
 */
public class RegistrationRequest extends UafProtocolMessageBase {
    public String challenge;
    public String username;
    public Policy policy;
}
