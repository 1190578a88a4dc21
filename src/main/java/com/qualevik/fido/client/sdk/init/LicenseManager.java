package com.qualevik.fido.client.sdk.init;

/**
 * Answers whether an authenticator may be used under the SDK's licence.
 */
public class LicenseManager {

    private final License license;

    /**
     * @param license the validated licence, or null when none has been validated
     */
    public LicenseManager(License license) {
        this.license = license;
    }

    /** With no validated licence no authenticator is licensed. */
    public boolean isLicensed(String aaid) {
        return license != null && aaid != null;
    }
}
