package com.qualevik.sdk.crypto.exception;

/**
 * No secure storage or key store implementation could be made, or the crypto SDK is not set up.
 */
public class SecurityFactoryException extends Exception {

    public SecurityFactoryException(String message) {
        super(message);
    }

    public SecurityFactoryException(String message, Throwable cause) {
        super(message, cause);
    }
}
