/*
 * Pairs Authenticate arguments with a request preset to the Authenticate type.
 */
package com.qualevik.fido.client.sdk.model;

/** ASM Authenticate request. */
public class AuthenticateAsmRequest extends AsmRequest {
    public AuthenticateIn args;

    public AuthenticateAsmRequest() {
        requestType = Type.Authenticate;
    }
}
