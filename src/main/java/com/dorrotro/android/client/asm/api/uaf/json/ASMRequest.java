package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An ASM request: the request type, the ASM version, the authenticator it goes to, the
 * request-specific arguments (RegisterIn, AuthenticateIn, ...) and extensions.
 */
public class ASMRequest {

    public enum RequestType {
        GetInfo,
        Register,
        Authenticate,
        Deregister,
        GetRegistrations,
        OpenSettings
    }

    @Expose
    public RequestType requestType;

    @Expose
    public Version asmVersion;

    @Expose
    public Short authenticatorIndex;

    @Expose
    public JsonObject args;

    @Expose
    public List<Extension> exts;
}
