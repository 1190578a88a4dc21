package com.qualevik.sdk.authenticator.capture;

/**
 * The outcome of a fingerprint capture: status 0 for success, else the error code of the failure.
 */
public class FingerAuthenticationResult {

    private final int status;

    public FingerAuthenticationResult(int status) {
        this.status = status;
    }

    public int getStatus() {
        return status;
    }
}
