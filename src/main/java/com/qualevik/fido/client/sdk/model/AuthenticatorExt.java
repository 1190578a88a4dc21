/*
 * Copies every metadata field of a given authenticator through its getters and setters and adds
 * one short, publicKeyAlgAndEncoding.
 */
package com.qualevik.fido.client.sdk.model;

/**
 * An authenticator's metadata with the public key algorithm and encoding its registration
 * assertion reported (for the authenticator metadata extension).
 */
public class AuthenticatorExt extends Authenticator {

    /**
     * Zero until setPublicKeyAlgAndEncoding is called, because the constructor does not fill it.
     */
    private short publicKeyAlgAndEncoding;

    /**
     * The implicit no-argument Authenticator constructor runs first, and then each field is
     * overwritten. A null argument throws NullPointerException at the first getter. Arrays are
     * shared with the source, so the copy and the source see the same elements.
     */
    public AuthenticatorExt(Authenticator authenticator) {
        setTitle(authenticator.getTitle());
        setAaid(authenticator.getAaid());
        setDescription(authenticator.getDescription());
        setSupportedUAFVersions(authenticator.getSupportedUAFVersions());
        setAssertionScheme(authenticator.getAssertionScheme());
        setAuthenticationAlgorithm(authenticator.getAuthenticationAlgorithm());
        setAttestationTypes(authenticator.getAttestationTypes());
        setUserVerification(authenticator.getUserVerification());
        setKeyProtection(authenticator.getKeyProtection());
        setMatcherProtection(authenticator.getMatcherProtection());
        setAttachmentHint(authenticator.getAttachmentHint());
        setSecondFactorOnly(authenticator.isSecondFactorOnly());
        setSupportedExtensionIDs(authenticator.getSupportedExtensionIDs());
        setTcDisplay(authenticator.getTcDisplay());
        setTcDisplayContentType(authenticator.getTcDisplayContentType());
        setIcon(authenticator.getIcon());
    }

    public short getPublicKeyAlgAndEncoding() {
        return publicKeyAlgAndEncoding;
    }

    public void setPublicKeyAlgAndEncoding(short publicKeyAlgAndEncoding) {
        this.publicKeyAlgAndEncoding = publicKeyAlgAndEncoding;
    }
}
