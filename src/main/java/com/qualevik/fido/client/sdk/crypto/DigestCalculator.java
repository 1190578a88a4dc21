package com.qualevik.fido.client.sdk.crypto;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

/**
 * Hashes for the UAF authentication algorithms, and random bytes.
 */
public final class DigestCalculator {

    /** UAF_ALG_SIGN_SM2_SM3_RAW: the only algorithm whose hash is not SHA-256. */
    private static final int UAF_ALG_SIGN_SM2_SM3_RAW = 0x0009;

    private DigestCalculator() {
    }

    /**
     * @param authenticationAlgorithm a UAF_ALG_SIGN_* value; all but SM2 use SHA-256.
     */
    public static byte[] hash(int authenticationAlgorithm, byte[] data) throws NoSuchAlgorithmException {
        if (authenticationAlgorithm == UAF_ALG_SIGN_SM2_SM3_RAW) {
            throw new NoSuchAlgorithmException("SM3 is not available.");
        }
        return MessageDigest.getInstance("SHA-256").digest(data);
    }

    public static byte[] generateRandom(int length) {
        byte[] bytes = new byte[length];
        new SecureRandom().nextBytes(bytes);
        return bytes;
    }
}
