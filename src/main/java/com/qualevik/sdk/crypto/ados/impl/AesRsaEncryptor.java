/*
 * Encrypts data with an AES-256 session key in CBC mode and wraps that key with the caller's RSA
 * public key, returning the ciphertext, IV and wrapped key together. init or setParams must come
 * first, because encrypt reads params without a check. When the params carry a nonce, the data is
 * first framed by SecureMessageData with that nonce and the sequence number. The session key is
 * made once per instance and reused by every later encrypt, while the wrapped key is cached until
 * setParams replaces the params.
 */
package com.qualevik.sdk.crypto.ados.impl;

import com.qualevik.sdk.crypto.ados.EncryptionParams;
import com.qualevik.sdk.crypto.ados.EncryptionResult;
import com.qualevik.sdk.crypto.ados.Encryptor;
import com.qualevik.sdk.crypto.ados.PkEncryptionParams;
import com.qualevik.sdk.crypto.ados.SecureMessageData;
import com.qualevik.sdk.crypto.ados.SessionKeyEncryptionResult;

import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;

import javax.crypto.Cipher;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

public class AesRsaEncryptor implements Encryptor {

    private PkEncryptionParams params;
    private SecureRandom random;
    private SecretKey sessionKey;
    /**
     * Caches the RSA-wrapped session key. setParams clears it, so the next encrypt wraps the same
     * session key under the new public key.
     */
    private byte[] wrappedKey;

    public AesRsaEncryptor() {

    }

    /**
     * Set the parameters to be used for encryption
     * @param params Parameters to be used for encryption
     */
    public void setParams(PkEncryptionParams params) {
        this.params = params;
        this.wrappedKey = null;
    }

    protected SecureRandom getRandom() {
        if (random == null) {
            random = new SecureRandom();
        }

        return random;
    }

    @Override
    public EncryptionResult encrypt(byte[] data) {

        byte[] payload;

        if (params.getNonce() != null) {
            // For example, a 4-byte nonce, sequence 7 and 10 bytes of data give a 16-byte payload:
            // the length byte, the nonce, the sequence byte, then the data.
            SecureMessageData msg = new SecureMessageData(data, params);
            payload = msg.getEncoded();
        }
        else {
            payload = data;
        }

        // This call must run before encryptPayload, which reads the sessionKey field directly
        // instead of calling getSessionKey.
        SecretKey sessionKey = getSessionKey();
        EncryptionOutput encryptionOutput = encryptPayload(payload, params.getIv());
        byte[] wrappedKey = wrapSessionKey(sessionKey, params.getPublicKey());

        return new SessionKeyEncryptionResult(encryptionOutput.ciphertext, encryptionOutput.iv, wrappedKey);
    }

    @Override
    public String getId() {
        return "CDEM1";
    }

    @Override
    public void init(EncryptionParams params) {
        if (params instanceof PkEncryptionParams) {
            setParams((PkEncryptionParams)params);
        }
        else {
            throw new IllegalArgumentException("params illegal type. Expected: " + PkEncryptionParams.class.getName() +
                ". Received: " + params.getClass().getName());
        }
    }

    protected SecretKey getSessionKey() {

        if (sessionKey == null) {

            KeyGenerator gen;

            try {
                gen = KeyGenerator.getInstance("AES");
            } catch (NoSuchAlgorithmException e) {
                throw new RuntimeException("AES algorithm not supported.", e);
            }
            gen.init(256, getRandom());
            sessionKey = gen.generateKey();
        }
        return sessionKey;
    }

    protected byte[] wrapSessionKey(SecretKey sessionKey, PublicKey wrappingKey) {

        // The wrap is done once and reused for every encrypt until setParams resets wrappedKey.
        if (wrappedKey == null) {
            try {
                Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
                c.init(Cipher.WRAP_MODE, wrappingKey, getRandom());
                wrappedKey = c.wrap(sessionKey);
            }
            catch(Exception e){
                throw new RuntimeException("Failed to wrap session key", e);
            }
        }

        return wrappedKey;
    }

    protected EncryptionOutput encryptPayload(byte[] payload, byte[] iv) {

        byte[] retValue;
        Cipher c;

        try {
            c = Cipher.getInstance("AES/CBC/PKCS7Padding");

            // Without a caller IV, the cipher draws a random IV from getRandom. c.getIV() below
            // returns the IV in either case, so the result carries the IV that was actually used.
            if (iv == null) {
                c.init(Cipher.ENCRYPT_MODE, sessionKey, getRandom());
            }
            else {
                c.init(Cipher.ENCRYPT_MODE, sessionKey, new IvParameterSpec(iv));
            }

            retValue = c.doFinal(payload);
        }
        catch(Exception e){
            throw new RuntimeException("Failed to encrypt data", e);
        }

        EncryptionOutput output = new EncryptionOutput();
        output.ciphertext = retValue;
        output.iv = c.getIV();

        return output;
    }

    /**
     * Helper class for collecting relevant Cipher outputs together.
     */
    protected class EncryptionOutput {
        public byte[] ciphertext;
        public byte[] iv;
    }
}
