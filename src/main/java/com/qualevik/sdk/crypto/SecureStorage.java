package com.qualevik.sdk.crypto;

/**
 * Encrypts and decrypts small items (settings, tokens) under the key of the store it was created
 * for.
 */
public interface SecureStorage {

    byte[] encrypt(byte[] data) throws Exception;

    byte[] decrypt(byte[] data) throws Exception;
}
