package com.qualevik.fido.client.sdk.model;

/**
 * One authenticator as an ASM describes it in its GetInfo response (FIDO UAF ASM API,
 * AuthenticatorInfo).
 */
public class AsmAuthenticatorInfo {
    public short authenticatorIndex;
    public Version[] asmVersions;
    public boolean isUserEnrolled;
    public boolean hasSettings;
    public String aaid;
    public String assertionScheme;
    public short authenticationAlgorithm;
    public short[] attestationTypes;
    public long userVerification;
    public short keyProtection;
    public short matcherProtection;
    public long attachmentHint;
    public boolean isSecondFactorOnly;
    public boolean isRoamingAuthenticator;
    public String[] supportedExtensionIDs;
    public short tcDisplay;
    public String tcDisplayContentType;
    public String title;
    public String description;
    public String icon;
}
