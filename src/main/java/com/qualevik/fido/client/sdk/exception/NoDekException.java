package com.qualevik.fido.client.sdk.exception;

/**
 * The SDK parameters carry no data encryption key (DEK), so PII cannot be encrypted.
 */
public class NoDekException extends Exception {

    public NoDekException(String message) {
        super(message);
    }
}
