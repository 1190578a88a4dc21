package com.qualevik.fido.client.sdk.model;

/**
 * An authentication (sign) assertion: its scheme and the base64url TLV assertion.
 */
public class AuthenticatorSignAssertion {
    public String assertionScheme;
    public String assertion;
    public Extension[] exts;
}
