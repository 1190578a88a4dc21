/*
 * Errors are code and message pairs, and the constants are shared single instances. Error does not
 * override equals, so comparison against a constant is by identity. A copy made by the tagging
 * constructor is therefore not the constant and must be matched with getCode. setMessage changes
 * the one instance, so on a constant the new message is seen by every holder of that constant.
 */
package com.qualevik.fido.client.sdk.core;

/**
 * An SDK error: the FIDO UAF client error codes (0x00-0xFF), and the SDK's own codes from 1000
 * on. Code 0 is success.
 */
public class Error {

    public static final Error NO_ERROR = new Error(0x00, "No error.");
    public static final Error WAIT_USER_ACTION = new Error(0x01, "Waiting for user action.");
    public static final Error INSECURE_TRANSPORT = new Error(0x02, "Insecure transport.");
    public static final Error USER_CANCELLED = new Error(0x03, "The user cancelled the operation.");
    public static final Error UNSUPPORTED_VERSION = new Error(0x04, "Unsupported UAF version.");
    public static final Error NO_SUITABLE_AUTHENTICATOR = new Error(0x05, "No suitable authenticator.");
    public static final Error PROTOCOL_ERROR = new Error(0x06, "Protocol error.");
    public static final Error UNTRUSTED_FACET_ID = new Error(0x07, "Untrusted facet ID.");
    public static final Error KEY_DISAPPEARED_PERMANENTLY = new Error(0x09, "The key has disappeared permanently.");
    public static final Error AUTHENTICATOR_ACCESS_DENIED = new Error(0x0C, "Authenticator access denied.");
    public static final Error INVALID_TRANSACTION_CONTENT = new Error(0x0D, "Invalid transaction content.");
    public static final Error USER_NOT_RESPONSIVE = new Error(0x0E, "The user did not respond in time.");
    public static final Error INSUFFICIENT_AUTHENTICATOR_RESOURCES = new Error(0x0F, "Insufficient authenticator resources.");
    public static final Error USER_LOCKOUT = new Error(0x10, "The user is locked out.");
    public static final Error USER_NOT_ENROLLED = new Error(0x11, "The user is not enrolled.");
    /**
     * 0xFF is 255, the top of the one-byte UAF range.
     */
    public static final Error UNKNOWN = new Error(0xFF, "Unknown error.");

    /**
     * SDK codes start at 1000, well above 255, so they can never equal a UAF code.
     */
    public static final Error UNEXPECTED_ERROR = new Error(1000, "Unexpected error.");
    public static final Error SDK_NOT_INITIALISED = new Error(1001, "The SDK has not been initialised.");
    public static final Error SDK_INITIALISING = new Error(1002, "The SDK is initialising.");
    public static final Error SDK_ALREADY_INITIALISED = new Error(1003, "The SDK is already initialised.");
    public static final Error ADOS_COMPATIBILITY_ERROR = new Error(1004, "The authenticator is not ADoS compatible.");

    private final int code;
    /**
     * The message is not final because setMessage may replace it after construction.
     */
    private String message;

    public Error(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        // The code is printed in decimal. For example, USER_NOT_ENROLLED (0x11) prints as
        // "Error[17]: The user is not enrolled."
        return "Error[" + code + "]: " + message;
    }

    // used by auth (and reg): an error tagged with the authenticator it came from
    private com.qualevik.fido.client.sdk.model.Authenticator authenticator;

    /**
     * The code and message are copied as they are at this moment, so a later setMessage on the
     * source does not reach the copy. For example, new Error(Error.USER_LOCKOUT, a) has code 16,
     * the same message, and getAuthenticator() returns a.
     */
    public Error(Error error, com.qualevik.fido.client.sdk.model.Authenticator authenticator) {
        this(error.getCode(), error.getMessage());
        this.authenticator = authenticator;
    }

    /** The authenticator the error came from, or null. */
    public com.qualevik.fido.client.sdk.model.Authenticator getAuthenticator() {
        return authenticator;
    }
}
