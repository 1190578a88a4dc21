package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/** The responseData of a GetRegistrations answer: the key IDs registered per app ID. */
public class GetRegistrationsOut {

    public static class AppRegistration {
        @Expose public String appID;
        @Expose public List<String> keyIDs = new ArrayList<>();
    }

    @Expose
    public List<AppRegistration> appRegs = new ArrayList<>();
}
