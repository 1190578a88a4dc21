package com.qualevik.sdk.crypto;

/**
 * Decrypts data the SDK encrypted under its cipher key.
 */
public interface Decryptor {

    byte[] decrypt(byte[] data) throws Exception;
}
