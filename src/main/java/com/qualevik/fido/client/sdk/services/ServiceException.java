package com.qualevik.fido.client.sdk.services;

/**
 * An SDK service (extension provider) failed.
 */
public class ServiceException extends RuntimeException {

    public ServiceException(String message, Throwable cause) {
        super(message, cause);
    }
}
