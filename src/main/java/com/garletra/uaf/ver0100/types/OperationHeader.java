/*
 * Carries the header fields of a UAF message and checks their presence and length limits in
 * isValid. The op field names one of three operations.
 */
package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The header of every UAF message: protocol version, operation, app ID, server data and
 * extensions.
 */
public class OperationHeader {

    public enum OperationType {
        Reg,
        Auth,
        Dereg
    }

    @Expose public Version upv;
    @Expose public OperationType op;
    @Expose public String appID;
    @Expose public String serverData;
    @Expose public List<Extension> exts;

    /**
     * upv and op are required. appID may be null but holds at most 512 characters. serverData may
     * be null, but when present it must be non-empty and at most 1536 characters, so an empty
     * serverData "" makes the header invalid.
     */
    public boolean isValid() {
        return upv != null && op != null
                && (appID == null || appID.length() <= 512)
                && (serverData == null || (!serverData.isEmpty() && serverData.length() <= 1536));
    }
}
