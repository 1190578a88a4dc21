/*
 * Gson-serialisable discovery result: the client's protocol versions, vendor and version, plus one
 * entry per available authenticator with its metadata.
 */
package com.dorrotro.android.uaf.framework.service;

import com.dorrotro.android.client.asm.api.uaf.json.DisplayPNGCharacteristicsDescriptor;
import com.dorrotro.android.client.asm.api.uaf.json.Version;
import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * The UAF client's discovery answer: the protocol versions it supports, the client vendor and
 * version, and the authenticators available.
 */
public class DiscoveryData {

    /** One available authenticator as discovery reports it. */
    public static class Authenticator {
        @Expose public String title;
        @Expose public String aaid;
        @Expose public String description;
        /**
         * Starts as an empty list, so Gson's default output writes [] instead of leaving the field
         * out.
         */
        @Expose public List<Version> supportedUAFVersions = new ArrayList<>();
        @Expose public String assertionScheme;
        @Expose public int authenticationAlgorithm;
        /**
         * Unlike the version list, this stays null until it is set, so Gson's default output omits
         * it.
         */
        @Expose public List<Short> attestationTypes;
        @Expose public long userVerification;
        @Expose public int keyProtection;
        @Expose public int matcherProtection;
        @Expose public long attachmentHint;
        @Expose public boolean isSecondFactorOnly;
        @Expose public int tcDisplay;
        @Expose public String tcDisplayContentType;
        /**
         * Null unless set, like the other object fields here, so an authenticator without PNG
         * display data has no key for it in the JSON.
         */
        @Expose public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
        @Expose public String icon;
        @Expose public List<String> supportedExtensionIDs;
    }

    @Expose public List<Version> supportedUAFVersions = new ArrayList<>();
    @Expose public String clientVendor;
    @Expose public Version clientVersion;
    /**
     * Starts empty, so an answer with no authenticators still carries an empty list.
     */
    @Expose public List<Authenticator> availableAuthenticators = new ArrayList<>();
}
