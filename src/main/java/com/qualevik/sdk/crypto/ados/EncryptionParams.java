package com.qualevik.sdk.crypto.ados;

/**
 * The parameters an {@link Encryptor} encrypts under.
 */
public interface EncryptionParams {
}
