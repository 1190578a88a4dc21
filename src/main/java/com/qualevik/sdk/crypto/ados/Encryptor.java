package com.qualevik.sdk.crypto.ados;

/**
 * Encrypts data for the ADoS server under the parameters it gave (its public key, nonce and
 * message sequence).
 */
public interface Encryptor {

    /** @return the scheme id (e.g. "CDEM1"). */
    String getId();

    void init(EncryptionParams params);

    EncryptionResult encrypt(byte[] data);
}
