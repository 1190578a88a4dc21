/*
 * Wraps one SHA-256 MessageDigest obtained through CryptoProviderHelper and exposes it through
 * IAKDigestMethod. Bytes passed to update build up in this shared digest until a digest call
 * returns the hash and resets it.
 */
package com.dorrotro.android.client.asm.core;

import com.dorrotro.android.client.asm.sdk.IAKDigestMethod;
import com.dorrotro.android.client.utils.CryptoProviderHelper;
import com.dorrotro.android.client.utils.Logger;

import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;

public class AKDigestMethod implements IAKDigestMethod {

    /**
     * Stays null when the lookup fails. The exception is only logged, not rethrown.
     */
    public final MessageDigest messageDigest;

    public AKDigestMethod() {
        MessageDigest messageDigest = null;
        try {
            messageDigest = CryptoProviderHelper.getMessageDigestInstance("SHA-256");
        } catch (NoSuchAlgorithmException | NoSuchProviderException e) {
            Logger.e("AKDigestMethod", "Failed to getting digest algorithm for AK", e);
        }
        this.messageDigest = messageDigest;
    }

    @Override
    public byte[] digest() {
        return messageDigest.digest();
    }

    @Override
    public void update(byte[] bytes) {
        messageDigest.update(bytes);
    }

    @Override
    public byte[] digest(byte[] bytes) {
        return messageDigest.digest(bytes);
    }
}
