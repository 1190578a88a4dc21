package com.telletro.biometric.r2fas.uap.authservice;

/**
 * An error reported by the auth service in a response body ({@code error: true}).
 */
public class AuthServiceException extends Exception {
    private final String errorCode;
    private final String errorMessage;

    public AuthServiceException(String errorCode, String errorMessage) {
        super("[" + errorCode + "] " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
