/*
 * Holds one policy criterion as public fields with no logic of its own. Every field is a boxed
 * number or a list, so each one can stay null, and a null field is one the criterion leaves
 * unchecked.
 */
package com.garletra.uaf.ver0100.types;

import com.dorrotro.android.client.asm.api.uaf.json.Extension;
import com.google.gson.annotations.Expose;

import java.util.List;

/** One criterion of a UAF policy; the fields left null are not checked. */
public class MatchCriteria {
    @Expose public List<String> aaid;
    @Expose public List<String> vendorID;
    @Expose public List<String> keyIDs;
    @Expose public Long userVerification;
    /**
     * Boxed Integer and Long rather than int and long, so an absent value stays null instead of
     * becoming 0.
     */
    @Expose public Integer keyProtection;
    @Expose public Integer matcherProtection;
    @Expose public Long attachmentHint;
    @Expose public Integer tcDisplay;
    @Expose public List<Integer> authenticationAlgorithms;
    @Expose public List<String> assertionSchemes;
    @Expose public List<Short> attestationTypes;
    @Expose public Integer authenticatorVersion;
    @Expose public List<Extension> exts;
}
