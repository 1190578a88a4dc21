/*
 * Implements SecureStorage by passing each byte array through the given Cryptography with one
 * SecretKey, fixed at construction, for both directions. encrypt and decrypt each wrap the input
 * in an in-memory stream and gather the output into a new array, so whole payloads are held in
 * memory at once.
 */
package com.qualevik.sdk.crypto.storage;

import android.content.Context;

import com.qualevik.sdk.crypto.Cryptography;
import com.qualevik.sdk.crypto.SecureStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

import javax.crypto.SecretKey;

/**
 * Secure storage that encrypts through a {@link Cryptography} under one wrapping key.
 */
public class CryptoSecureStorage implements SecureStorage {

    private final Context context;
    private final Cryptography cryptography;
    private final SecretKey key;

    public CryptoSecureStorage(Context context, Cryptography cryptography, SecretKey key) {
        this.context = context;
        this.cryptography = cryptography;
        this.key = key;
    }

    @Override
    public byte[] encrypt(byte[] data) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        // The array is read only after the Cryptography call returns, so an exception from it
        // reaches the caller and no partial result is returned.
        cryptography.encrypt(new ByteArrayInputStream(data), output, key);
        return output.toByteArray();
    }

    @Override
    public byte[] decrypt(byte[] data) throws Exception {
        ByteArrayOutputStream output = new ByteArrayOutputStream();
        cryptography.decrypt(new ByteArrayInputStream(data), output, key);
        return output.toByteArray();
    }
}
