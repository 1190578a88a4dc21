package com.qualevik.sdk.crypto.exception;

/**
 * An operation of the trusted (TEE) key store failed.
 */
public class TrustedOperationException extends Exception {

    public TrustedOperationException(String message) {
        super(message);
    }
}
