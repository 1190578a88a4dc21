/*
 * Checked exception the text codecs throw when encoding or decoding fails, with an optional
 * message and cause.
 */
package com.qualevik.sdk.crypto.obfuscation;

public class CodecException extends Exception {
    public CodecException() {
        super();
    }

    public CodecException(String message) {
        super(message);
    }

    public CodecException(String message, Throwable cause) {
        super(message, cause);
    }
}
