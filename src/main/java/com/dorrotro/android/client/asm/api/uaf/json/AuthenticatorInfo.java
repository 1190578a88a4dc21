package com.dorrotro.android.client.asm.api.uaf.json;

import com.google.gson.annotations.Expose;

import java.util.ArrayList;
import java.util.List;

/**
 * What an ASM reports of one authenticator in its GetInfo answer.
 */
public class AuthenticatorInfo {

    @Expose public short authenticatorIndex;
    @Expose public List<Version> asmVersions = new ArrayList<>();
    @Expose public boolean isUserEnrolled;
    @Expose public boolean hasSettings;
    @Expose public String aaid;
    @Expose public String assertionScheme;
    @Expose public int authenticationAlgorithm;
    @Expose public List<Short> attestationTypes = new ArrayList<>();
    @Expose public long userVerification;
    @Expose public int keyProtection;
    @Expose public int matcherProtection;
    @Expose public long attachmentHint;
    @Expose public boolean isSecondFactorOnly;
    @Expose public boolean isRoamingAuthenticator;
    @Expose public List<String> supportedExtensionIDs = new ArrayList<>();
    @Expose public int tcDisplay;
    @Expose public String tcDisplayContentType;
    @Expose public List<DisplayPNGCharacteristicsDescriptor> tcDisplayPNGCharacteristics;
    @Expose public String title;
    @Expose public String description;
    @Expose public String icon;

    /** The key store label the authenticator uses (not sent to the client). */
    public String ksLabel;

    /** A copy that shares the lists with this one. */
    public AuthenticatorInfo shallowCopy() {
        AuthenticatorInfo c = new AuthenticatorInfo();
        c.authenticatorIndex = authenticatorIndex;
        c.asmVersions = asmVersions;
        c.isUserEnrolled = isUserEnrolled;
        c.hasSettings = hasSettings;
        c.aaid = aaid;
        c.assertionScheme = assertionScheme;
        c.authenticationAlgorithm = authenticationAlgorithm;
        c.attestationTypes = attestationTypes;
        c.userVerification = userVerification;
        c.keyProtection = keyProtection;
        c.matcherProtection = matcherProtection;
        c.attachmentHint = attachmentHint;
        c.isSecondFactorOnly = isSecondFactorOnly;
        c.isRoamingAuthenticator = isRoamingAuthenticator;
        c.supportedExtensionIDs = supportedExtensionIDs;
        c.tcDisplay = tcDisplay;
        c.tcDisplayContentType = tcDisplayContentType;
        c.tcDisplayPNGCharacteristics = tcDisplayPNGCharacteristics;
        c.title = title;
        c.description = description;
        c.icon = icon;
        c.ksLabel = ksLabel;
        return c;
    }
}
