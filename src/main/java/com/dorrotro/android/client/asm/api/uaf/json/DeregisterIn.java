package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

/** The args of a Deregister request. */
public class DeregisterIn {
    @Expose public String appID;
    @Expose public String keyID;
}
