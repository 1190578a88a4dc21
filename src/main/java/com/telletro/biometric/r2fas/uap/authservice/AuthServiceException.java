package com.telletro.biometric.r2fas.uap.authservice;

/**
 * An error reported by the auth service in a response body ({@code error: true}).
 */
public class AuthServiceException extends Exception {
    private final Integer errorCode;
    private final String errorMessage;

    public AuthServiceException(Integer errorCode, String errorMessage) {
        super("[" + errorCode + "] " + errorMessage);
        this.errorCode = errorCode;
        this.errorMessage = errorMessage;
    }

    public Integer getErrorCode() {
        return errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }
}
