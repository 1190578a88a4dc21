package com.dorrotro.android.client.appsdk.jsonapi;

import com.google.gson.JsonObject;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The discovery data of a protocol client: the protocol versions it supports and its
 * authenticators (kept as the client reported them).
 */
public class DiscoveryInfo {

    public static class Version {
        @Expose
        public int major;

        @Expose
        public int minor;

        @Override
        public String toString() {
            return major + "." + minor;
        }
    }

    @Expose
    public List<Version> supportedUAFVersions = new ArrayList<>();

    @Expose
    public List<JsonObject> availableAuthenticators = new ArrayList<>();
}
