package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.annotations.Expose;

import java.util.List;

/**
 * The "sdk" part of a message: the SDK version and the protocols it offers.
 */
public class Sdk {
    @Expose
    public String version;

    @Expose
    public List<Protocol> protocols;
}
