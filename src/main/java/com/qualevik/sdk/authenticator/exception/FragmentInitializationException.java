package com.qualevik.sdk.authenticator.exception;

/**
 * A capture fragment could not be set up: the error code reported to the authenticator callback,
 * its message, and for a temporary lock the seconds it lasts.
 */
public class FragmentInitializationException extends Exception {

    private final int code;

    private final int lockTime;

    public FragmentInitializationException(int code, String message) {
        this(code, message, -1);
    }

    public FragmentInitializationException(int code, String message, int lockTime) {
        super(message);
        this.code = code;
        this.lockTime = lockTime;
    }

    public int getCode() {
        return code;
    }

    public int getLockTime() {
        return lockTime;
    }
}
