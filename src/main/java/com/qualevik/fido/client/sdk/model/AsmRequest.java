package com.qualevik.fido.client.sdk.model;

/**
 * An ASM request (FIDO UAF ASM API): its type, the ASM version, the authenticator it is for and
 * the request's arguments (in the typed subclasses).
 */
public class AsmRequest {

    public enum Type {
        GetInfo,
        Register,
        Authenticate,
        Deregister,
        GetRegistrations,
        OpenSettings
    }

    public Type requestType;
    public Version asmVersion;
    public Short authenticatorIndex;
    public Extension[] exts;
}
