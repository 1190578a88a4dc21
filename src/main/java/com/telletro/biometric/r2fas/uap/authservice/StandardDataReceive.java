package com.telletro.biometric.r2fas.uap.authservice;

/**
 * Fields every auth service response carries: error is true when the server refused the request,
 * with its code and message.
 */
public class StandardDataReceive {
    private boolean error;
    private String errorCode;
    private String errorMessage;

    public boolean isError() {
        return error;
    }

    public void setError(boolean error) {
        this.error = error;
    }

    public String getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(String errorCode) {
        this.errorCode = errorCode;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }
}
