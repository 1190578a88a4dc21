package com.qualevik.sdk.crypto.ados;

import com.qualevik.sdk.crypto.ados.impl.AesRsaEncryptor;

import java.security.NoSuchAlgorithmException;

public class EncryptorFactory {

    /**
     * Get an instance of an encryptor based on its ID
     * @param algoId ID of the encryptor to use
     * @return An Encryptor
     * @throws NoSuchAlgorithmException if the ID is not recognized
     */
    public static Encryptor getEncryptor(String algoId) throws NoSuchAlgorithmException {

        switch (algoId) {
            case "CDEM1":
                return new AesRsaEncryptor();
            default:
                throw new NoSuchAlgorithmException("Unrecognized algorithm ID: " + algoId);
        }
    }
}
