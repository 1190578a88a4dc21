package com.dorrotro.android.client.asm.sdk;

/**
 * Error raised by an authenticator kernel or matcher, with the status the ASM maps to its outcome.
 */
public class AuthenticatorException extends Exception {

    public enum StatusCode {
        FAILURE,
        AUTHENTICATOR_UNAVAILABLE
    }

    private final StatusCode mStatusCode;

    public AuthenticatorException(StatusCode statusCode) {
        super(statusCode.name());
        mStatusCode = statusCode;
    }

    public AuthenticatorException(StatusCode statusCode, String message) {
        super(message);
        mStatusCode = statusCode;
    }

    public StatusCode getStatusCode() {
        return mStatusCode;
    }
}
