package com.qualevik.fido.client.sdk.model;

/**
 * The client's UAF registration response.
 */
public class RegistrationResponse extends UafProtocolMessageBase {
    public String fcParams;
    public AuthenticatorRegistrationAssertion[] assertions;
}
