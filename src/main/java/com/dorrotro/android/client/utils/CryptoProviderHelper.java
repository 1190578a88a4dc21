/*
 * Gives the crypto objects the SDK asks for. Digests, MACs and random numbers come from the
 * platform's default providers. Key stores and key generators come from the Android key store, so
 * keys made there stay inside it.
 */
package com.dorrotro.android.client.utils;

import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.NoSuchProviderException;
import java.security.SecureRandom;

import javax.crypto.KeyGenerator;
import javax.crypto.Mac;

/**
 * Gets the crypto primitives the SDK uses: the platform's providers, and the Android key store
 * for keys.
 */
public final class CryptoProviderHelper {

    public static final String ANDROID_KEY_STORE = "AndroidKeyStore";

    private CryptoProviderHelper() {
    }

    public static MessageDigest getMessageDigestInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Uses the default provider; the NoSuchProviderException in the signature is never thrown
        // here.
        return MessageDigest.getInstance(algorithm);
    }

    public static Mac getMacInstance(String algorithm) throws NoSuchAlgorithmException {
        return Mac.getInstance(algorithm);
    }

    public static SecureRandom getSecureRandomInstance() throws NoSuchAlgorithmException, NoSuchProviderException {
        return new SecureRandom();
    }

    public static KeyStore getKeyStoreInstance() throws KeyStoreException {
        // The returned store must be loaded, as with load(null), before keys can be read from it.
        return KeyStore.getInstance(ANDROID_KEY_STORE);
    }

    public static KeyGenerator getKeyGeneratorInstance(String algorithm) throws NoSuchAlgorithmException, NoSuchProviderException {
        // Keys made by this generator live in the Android key store, and it must be initialised
        // with a key spec before generateKey.
        return KeyGenerator.getInstance(algorithm, ANDROID_KEY_STORE);
    }
}
