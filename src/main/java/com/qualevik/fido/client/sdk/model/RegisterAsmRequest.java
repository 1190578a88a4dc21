/*
 * Pairs Register arguments with a request preset to the Register type.
 */
package com.qualevik.fido.client.sdk.model;

/** ASM Register request. */
public class RegisterAsmRequest extends AsmRequest {
    public RegisterIn args;

    public RegisterAsmRequest() {
        requestType = Type.Register;
    }
}
