package com.dorrotro.android.client.asm.api.uaf.json;

import com.dorrotro.android.client.utils.Outcome;
import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * An ASM response: the ASM status code, the request-specific data (GetInfoOut, RegisterOut, ...)
 * and extensions.
 */
public class ASMResponse {

    @Expose
    public short statusCode;

    @Expose
    public JsonObject responseData;

    @Expose
    public List<Extension> exts;

    /** Sets the status code from the outcome's ASM status. */
    public void setOutcome(Outcome outcome) {
        statusCode = outcome.getUafAsmStatusCode();
    }

    public Outcome getOutcome() {
        return Outcome.fromAsmStatusCode(statusCode);
    }
}
