package com.dorrotro.android.client.asm.authenticator;

import com.dorrotro.android.client.utils.Charsets;
import com.dorrotro.android.client.utils.CryptoProviderHelper;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

/**
 * The user verification token a matcher hands the authenticator kernel after verifying the user:
 * SHA-256 over the AAID and the final challenge of the operation, so a token only fits the
 * operation it was made for.
 */
public class UVTHelper {

    private final String aaid;
    private final byte[] finalChallenge;

    public UVTHelper(String aaid, byte[] finalChallenge) {
        this.aaid = aaid;
        this.finalChallenge = finalChallenge;
    }

    public byte[] createUVT() {
        try {
            MessageDigest digest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
            if (aaid != null) {
                digest.update(aaid.getBytes(Charsets.utf8Charset));
            }
            if (finalChallenge != null) {
                digest.update(finalChallenge);
            }
            return digest.digest();
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException("SHA-256 is not available", e);
        }
    }

    /** Whether the token is the one this AAID and challenge give. */
    public boolean isValid(byte[] uvt) {
        return uvt != null && MessageDigest.isEqual(uvt, createUVT());
    }
}
