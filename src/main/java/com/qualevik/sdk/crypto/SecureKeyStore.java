package com.qualevik.sdk.crypto;

import android.os.Bundle;

import java.security.PublicKey;
import java.security.Signature;
import java.util.Date;

import javax.crypto.SecretKey;

/**
 * A store of named keys (software, Android keystore/TEE, ...): key pairs to sign with and secret
 * keys to encrypt with.
 */
public interface SecureKeyStore {

    /** The store type name ("Software", "TEE", ...). */
    String getType();

    void createKeyPair(String keyName, Bundle properties) throws Exception;

    void createSecretKey(String keyName, Bundle properties) throws Exception;

    boolean hasKey(String keyName) throws Exception;

    boolean removeKey(String keyName) throws Exception;

    PublicKey getPublicKey(String keyName) throws Exception;

    SecretKey getSecretKey(String keyName) throws Exception;

    Signature getSignature(String keyName) throws Exception;

    Date getDate(String keyName) throws Exception;

    String getKeyAttestationData(String keyName) throws Exception;

    boolean isStoredInHardware(String keyName) throws Exception;

    byte[] sign(String keyName, byte[] data) throws Exception;

    boolean verify(String keyName, byte[] data, byte[] signature) throws Exception;

    byte[] encrypt(String keyName, byte[] input) throws Exception;

    byte[] decrypt(String keyName, byte[] input) throws Exception;
}
