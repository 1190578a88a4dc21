/*
 * Pairs Deregister arguments with a request preset to the Deregister type.
 */
package com.qualevik.fido.client.sdk.model;

/** ASM Deregister request. */
public class DeregisterAsmRequest extends AsmRequest {
    public DeregisterIn args;

    public DeregisterAsmRequest() {
        requestType = Type.Deregister;
    }
}
