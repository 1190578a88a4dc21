package com.qualevik.fido.client.sdk.model;

/** Result of an ASM Register request: the base64url registration assertion. */
public class RegisterOut {
    public String assertion;
    public String assertionScheme;
}
