package com.qualevik.sdk.crypto.ados;

/**
 * Data with a byte encoding of its own.
 */
public interface EncodedData {

    byte[] getEncoded();
}
