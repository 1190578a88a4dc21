/*
 * Shared base for encryption results that holds the ciphertext array as given and returns that
 * same array from getEncryptedData.
 */
package com.qualevik.sdk.crypto.ados;

public abstract class EncryptionResultBase implements EncryptionResult {

    private byte[] encryptedData;

    /**
     * Package-private constructor
     * @param encryptedData The encrypted data
     */
    EncryptionResultBase(byte[] encryptedData) {
        this.encryptedData = encryptedData;
    }

    @Override
    public byte[] getEncryptedData() {
        return encryptedData;
    }
}
