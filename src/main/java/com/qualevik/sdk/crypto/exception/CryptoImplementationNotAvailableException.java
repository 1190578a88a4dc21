package com.qualevik.sdk.crypto.exception;

/**
 * The crypto implementation asked for cannot be used on this device.
 */
public class CryptoImplementationNotAvailableException extends Exception {

    public CryptoImplementationNotAvailableException(String message) {
        super(message);
    }
}
