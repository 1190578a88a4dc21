package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** The args of a Register request. */
public class RegisterIn {
    @Expose public String appID;
    @Expose public String username;
    @Expose public String finalChallenge;
    @Expose public short attestationType;
}
