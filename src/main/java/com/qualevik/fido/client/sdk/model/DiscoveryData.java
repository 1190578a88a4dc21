/*
 * Holds the discovery report as four settable fields, all null until set. The arrays are stored
 * and returned as given, without copies.
 */
package com.qualevik.fido.client.sdk.model;

/**
 * What discovery reports: the client, the UAF versions it supports and the authenticators
 * available.
 */
public class DiscoveryData {
    private String clientVendor;
    private Version clientVersion;
    private Version[] supportedUAFVersions;
    /**
     * setAvailableAuthenticators stores the same array that getAvailableAuthenticators later
     * returns, so changes made to its elements after setting are visible to readers.
     */
    private Authenticator[] availableAuthenticators;

    public String getClientVendor() {
        return clientVendor;
    }

    public void setClientVendor(String clientVendor) {
        this.clientVendor = clientVendor;
    }

    public Version getClientVersion() {
        return clientVersion;
    }

    public void setClientVersion(Version clientVersion) {
        this.clientVersion = clientVersion;
    }

    public Version[] getSupportedUAFVersions() {
        return supportedUAFVersions;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public Authenticator[] getAvailableAuthenticators() {
        return availableAuthenticators;
    }

    public void setAvailableAuthenticators(Authenticator[] availableAuthenticators) {
        this.availableAuthenticators = availableAuthenticators;
    }
}
