package com.qualevik.fido.client.sdk.model;

/**
 * A registration assertion: its scheme ("UAFV1TLV") and the base64url TLV assertion.
 */
public class AuthenticatorRegistrationAssertion {
    public String assertionScheme;
    public String assertion;
    public Extension[] exts;
}
