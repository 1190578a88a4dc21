package com.qualevik.fido.client.sdk.model;

/**
 * One set of rules an authenticator must meet in a UAF policy.
 */
public class MatchCriteria {
    public String[] aaid;
    public String[] vendorID;
    public String[] keyIDs;
    public Long userVerification;
    public Integer keyProtection;
    public Integer matcherProtection;
    public Long attachmentHint;
    public Integer tcDisplay;
    public int[] authenticationAlgorithms;
    public String[] assertionSchemes;
    public int[] attestationTypes;
    public Integer authenticatorVersion;
    public Extension[] exts;
}
