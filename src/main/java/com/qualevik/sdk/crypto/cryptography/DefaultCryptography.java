/*
 * Encrypts and decrypts byte streams with AES in CBC mode, writing a fresh random 16-byte IV ahead
 * of the cipher text and reading it back before decrypting. The byte-array methods wrap the stream
 * methods in in-memory streams. Once setDigestAlgorithm has been called, every key is first hashed
 * into a new AES key, so both sides must use the same digest setting to read each other's output.
 */
package com.qualevik.sdk.crypto.cryptography;

import com.qualevik.sdk.crypto.Cryptography;

import java.io.InputStream;
import java.io.OutputStream;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

/**
 * AES/CBC/PKCS5Padding; the random IV is written before the cipher text. With a digest
 * algorithm set, the AES key is the digest of the given key's bytes (for key material that is
 * not an AES key of its own).
 */
public class DefaultCryptography implements Cryptography {

    private static final String TRANSFORMATION = "AES/CBC/PKCS5Padding";
    private static final int IV_LENGTH = 16;

    private String digestAlgorithm;

    public void setDigestAlgorithm(String digestAlgorithm) {
        this.digestAlgorithm = digestAlgorithm;
    }

    private SecretKey cipherKey(SecretKey key) throws Exception {
        if (digestAlgorithm == null) {
            return key;
        }
        // The digest length sets the AES key size: SHA-256 gives 32 bytes, which is an AES-256
        // key. A digest that is not 16, 24 or 32 bytes long fails at cipher init.
        byte[] digest = java.security.MessageDigest.getInstance(digestAlgorithm).digest(key.getEncoded());
        return new javax.crypto.spec.SecretKeySpec(digest, "AES");
    }

    public byte[] encrypt(byte[] data, SecretKey key) throws Exception {
        java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        encrypt(new java.io.ByteArrayInputStream(data), output, key);
        return output.toByteArray();
    }

    public byte[] decrypt(byte[] data, SecretKey key) throws Exception {
        java.io.ByteArrayOutputStream output = new java.io.ByteArrayOutputStream();
        decrypt(new java.io.ByteArrayInputStream(data), output, key);
        return output.toByteArray();
    }

    @Override
    public void encrypt(InputStream input, OutputStream output, SecretKey key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        new SecureRandom().nextBytes(iv);
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.ENCRYPT_MODE, cipherKey(key), new IvParameterSpec(iv));
        // The IV goes to the raw output before the cipher stream wraps it, so it stays in clear at
        // the front, where decrypt reads it.
        output.write(iv);
        CipherOutputStream cipherOutput = new CipherOutputStream(output, cipher);
        copy(input, cipherOutput);
        // Closing the cipher stream flushes the final padded block and also closes the caller's
        // output stream.
        cipherOutput.close();
    }

    @Override
    public void decrypt(InputStream input, OutputStream output, SecretKey key) throws Exception {
        byte[] iv = new byte[IV_LENGTH];
        int read = 0;
        // A read may return fewer bytes than asked, so this loops until all 16 IV bytes are in.
        // Input shorter than 16 bytes throws.
        while (read < IV_LENGTH) {
            int n = input.read(iv, read, IV_LENGTH - read);
            if (n < 0) {
                throw new java.io.IOException("Encrypted data is too short.");
            }
            read += n;
        }
        Cipher cipher = Cipher.getInstance(TRANSFORMATION);
        cipher.init(Cipher.DECRYPT_MODE, cipherKey(key), new IvParameterSpec(iv));
        CipherInputStream cipherInput = new CipherInputStream(input, cipher);
        copy(cipherInput, output);
        // Closing this stream also closes the caller's input stream.
        cipherInput.close();
    }

    private static void copy(InputStream input, OutputStream output) throws java.io.IOException {
        byte[] buffer = new byte[4096];
        int n;
        while ((n = input.read(buffer)) >= 0) {
            output.write(buffer, 0, n);
        }
    }
}
