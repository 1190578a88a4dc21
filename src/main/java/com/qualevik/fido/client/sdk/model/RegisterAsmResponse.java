/*
 * Carries the Register result in responseData next to the inherited status code.
 */
package com.qualevik.fido.client.sdk.model;

/** ASM Register response. */
public class RegisterAsmResponse extends AsmResponse {
    public RegisterOut responseData;
}
