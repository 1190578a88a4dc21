package com.qualevik.sdk.crypto;

/**
 * Moves data encrypted under the previous key source (the software fallback key) to the current
 * one (the key store key). Callers re-encrypt their files while {@link #isReencryptRequired()} is
 * true, then the SDK calls {@link #finalizeReencrypt()} once.
 */
public interface Reencryptor {

    boolean isReencryptRequired();

    /**
     * @param data data encrypted under the previous key
     * @return the same data encrypted under the current key
     */
    byte[] reencrypt(byte[] data) throws Exception;

    void finalizeReencrypt();
}
