/*
 * Derives a PBKDF2-HMAC-SHA256 key and turns it into the quick-authentication challenge.
 * generateChallenge builds the password and salt strings, derive works out the key block by block,
 * and the result is encoded as base64url without padding.
 */
package com.dorrotro.android.client.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Mac;

/**
 * PBKDF2 (RFC 8018) with HMAC-SHA256, and the quick-authentication challenge made with it.
 */
public final class PBKDF2Helper {

    private static final String HMAC_ALG = "HmacSHA256";

    private PBKDF2Helper() {
    }

    /**
     * The quick-authentication challenge: PBKDF2 over the key id and appID, salted with the
     * client time and the server's salt suffix, as base64url.
     *
     * @param keyLength the length of the derived key in bytes
     */
    public static String generateChallenge(long clientTime, String keyID, String appID, String saltSuffix,
                                           Integer iterations, Integer keyLength) {
        // A null key id or appID counts as an empty string, so only the other part is used.
        byte[] password = ((keyID == null ? "" : keyID) + (appID == null ? "" : appID)).getBytes(StandardCharsets.UTF_8);
        // The salt is the decimal time followed by the suffix; for example 12345 and "ab" give
        // "12345ab".
        byte[] salt = (clientTime + saltSuffix).getBytes(StandardCharsets.UTF_8);
        try {
            // Passing null for iterations or keyLength throws a NullPointerException when the
            // Integer is unboxed to int.
            byte[] key = derive(password, salt, iterations, keyLength);
            return Base64.encodeToString(key, Base64.URL_SAFE | Base64.NO_WRAP | Base64.NO_PADDING);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] derive(byte[] password, byte[] salt, int iterations, int keyLength) throws GeneralSecurityException {
        Mac mac = CryptoProviderHelper.getMacInstance(HMAC_ALG);
        mac.init(new PBKDF2Helper$1(mac, password));
        int hashLength = mac.getMacLength();
        // Rounds up to whole blocks; HMAC-SHA256 gives 32 bytes, so keyLength 32 needs 1 block and
        // 40 needs 2, and 0 needs none.
        int blocks = (keyLength + hashLength - 1) / hashLength;
        byte[] out = new byte[keyLength];
        for (int block = 1; block <= blocks; block++) {
            mac.update(salt);
            // The block number is added as a 4-byte big-endian value, starting at 1.
            mac.update(new byte[]{(byte) (block >>> 24), (byte) (block >>> 16), (byte) (block >>> 8), (byte) block});
            // doFinal resets the Mac while keeping its key, so each block and each round starts
            // fresh.
            byte[] u = mac.doFinal();
            byte[] t = u.clone();
            // Each further round MACs the previous U and XORs it into T; an iterations value of 1
            // or less leaves T equal to U1.
            for (int i = 1; i < iterations; i++) {
                u = mac.doFinal(u);
                for (int j = 0; j < t.length; j++) {
                    t[j] ^= u[j];
                }
            }
            int offset = (block - 1) * hashLength;
            // The last block is cut short: for keyLength 40, block 2 starts at 32 and copies only
            // 8 bytes.
            System.arraycopy(t, 0, out, offset, Math.min(hashLength, keyLength - offset));
        }
        return out;
    }
}
