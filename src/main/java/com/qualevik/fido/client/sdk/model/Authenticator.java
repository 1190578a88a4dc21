/*
 * Holds an authenticator's UAF metadata as mutable properties. They are filled either through
 * setters or in one step from an ASM's GetInfo entry. When built from the ASM record, its short
 * fields widen to int, and its arrays are shared, except attestationTypes, which is copied into a
 * new int array. Getters return the stored arrays themselves, so changing an element changes this
 * object.
 */
package com.qualevik.fido.client.sdk.model;

/**
 * An authenticator the client can use, as given in discovery data and to the choose-authenticator
 * callbacks.
 */
public class Authenticator {
    private String title;
    private String aaid;
    private String description;
    private Version[] supportedUAFVersions;
    private String assertionScheme;
    private int authenticationAlgorithm;
    private int[] attestationTypes;
    private long userVerification;
    private int keyProtection;
    private int matcherProtection;
    private long attachmentHint;
    private boolean isSecondFactorOnly;
    private String[] supportedExtensionIDs;
    private int tcDisplay;
    private String tcDisplayContentType;
    private String icon;

    /**
     * Leaves strings and arrays null and numbers at zero, for callers that fill the fields through
     * setters.
     */
    public Authenticator() {
    }

    /**
     * The client's view of an authenticator an ASM reported.
     */
    public Authenticator(AsmAuthenticatorInfo info) {
        this.title = info.title;
        this.aaid = info.aaid;
        this.description = info.description;
        // The versions come from the ASM record's asmVersions array, and that same array object is
        // kept rather than copied.
        this.supportedUAFVersions = info.asmVersions;
        this.assertionScheme = info.assertionScheme;
        // authenticationAlgorithm, keyProtection, matcherProtection and tcDisplay widen from short
        // to int with their sign kept, so a short of -1 becomes the int -1.
        this.authenticationAlgorithm = info.authenticationAlgorithm;
        // A null array in the ASM record leaves attestationTypes null rather than empty, while an
        // empty array gives an empty int array.
        if (info.attestationTypes != null) {
            this.attestationTypes = new int[info.attestationTypes.length];
            for (int i = 0; i < info.attestationTypes.length; i++) {
                // Copied element by element because a short[] cannot be assigned to an int[]; each
                // value widens unchanged, for example 2 stays 2.
                this.attestationTypes[i] = info.attestationTypes[i];
            }
        }
        // userVerification and attachmentHint are longs on both sides and copy across unchanged.
        this.userVerification = info.userVerification;
        this.keyProtection = info.keyProtection;
        this.matcherProtection = info.matcherProtection;
        this.attachmentHint = info.attachmentHint;
        this.isSecondFactorOnly = info.isSecondFactorOnly;
        // Shared by reference with the ASM record, like the versions array, so later changes to
        // its elements show up here.
        this.supportedExtensionIDs = info.supportedExtensionIDs;
        this.tcDisplay = info.tcDisplay;
        this.tcDisplayContentType = info.tcDisplayContentType;
        this.icon = info.icon;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAaid() {
        return aaid;
    }

    public void setAaid(String aaid) {
        this.aaid = aaid;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public Version[] getSupportedUAFVersions() {
        return supportedUAFVersions;
    }

    public void setSupportedUAFVersions(Version[] supportedUAFVersions) {
        this.supportedUAFVersions = supportedUAFVersions;
    }

    public String getAssertionScheme() {
        return assertionScheme;
    }

    public void setAssertionScheme(String assertionScheme) {
        this.assertionScheme = assertionScheme;
    }

    public int getAuthenticationAlgorithm() {
        return authenticationAlgorithm;
    }

    public void setAuthenticationAlgorithm(int authenticationAlgorithm) {
        this.authenticationAlgorithm = authenticationAlgorithm;
    }

    /**
     * Returns the stored array, not a copy; a caller that changes its elements changes this
     * authenticator.
     */
    public int[] getAttestationTypes() {
        return attestationTypes;
    }

    public void setAttestationTypes(int[] attestationTypes) {
        this.attestationTypes = attestationTypes;
    }

    public long getUserVerification() {
        return userVerification;
    }

    public void setUserVerification(long userVerification) {
        this.userVerification = userVerification;
    }

    public int getKeyProtection() {
        return keyProtection;
    }

    public void setKeyProtection(int keyProtection) {
        this.keyProtection = keyProtection;
    }

    public int getMatcherProtection() {
        return matcherProtection;
    }

    public void setMatcherProtection(int matcherProtection) {
        this.matcherProtection = matcherProtection;
    }

    public long getAttachmentHint() {
        return attachmentHint;
    }

    public void setAttachmentHint(long attachmentHint) {
        this.attachmentHint = attachmentHint;
    }

    public boolean isSecondFactorOnly() {
        return isSecondFactorOnly;
    }

    public void setSecondFactorOnly(boolean secondFactorOnly) {
        isSecondFactorOnly = secondFactorOnly;
    }

    public String[] getSupportedExtensionIDs() {
        return supportedExtensionIDs;
    }

    public void setSupportedExtensionIDs(String[] supportedExtensionIDs) {
        this.supportedExtensionIDs = supportedExtensionIDs;
    }

    public int getTcDisplay() {
        return tcDisplay;
    }

    public void setTcDisplay(int tcDisplay) {
        this.tcDisplay = tcDisplay;
    }

    public String getTcDisplayContentType() {
        return tcDisplayContentType;
    }

    public void setTcDisplayContentType(String tcDisplayContentType) {
        this.tcDisplayContentType = tcDisplayContentType;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    /**
     * Only the AAID and the title are shown, and a null field prints as null, so a fresh instance
     * gives Authenticator[null, null].
     */
    @Override
    public String toString() {
        return "Authenticator[" + aaid + ", " + title + "]";
    }
}
