package com.qualevik.fido.client.sdk.model;

/**
 * The client's UAF authentication response.
 */
public class AuthenticationResponse extends UafProtocolMessageBase {
    public String fcParams;
    public AuthenticatorSignAssertion[] assertions;
}
