package com.qualevik.sdk.crypto;

import java.io.InputStream;
import java.io.OutputStream;

import javax.crypto.SecretKey;

/**
 * Encrypts and decrypts the data a store keeps in files, under a wrapping key.
 */
public interface Cryptography {

    void encrypt(InputStream input, OutputStream output, SecretKey key) throws Exception;

    void decrypt(InputStream input, OutputStream output, SecretKey key) throws Exception;
}
