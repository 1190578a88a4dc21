// Stand-in for Samsung Pass (see Spass.java).
package com.samsung.android.sdk.pass;

public class SpassInvalidStateException extends IllegalStateException {

    public SpassInvalidStateException(String message) {
        super(message);
    }
}
