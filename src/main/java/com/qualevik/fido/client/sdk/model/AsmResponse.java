package com.qualevik.fido.client.sdk.model;

/** An ASM response: the status code (0 = OK) and the extensions. */
public class AsmResponse {
    public short statusCode;
    public Extension[] exts;
}
