package com.qualevik.sdk.authenticator.authenticator;

import android.os.Bundle;

/**
 * What an authentication gives back to the authenticator's callback: the key ids used and the
 * output extensions.
 */
public class AuthenticationResponse {

    private final String[] keys;
    private final Bundle outputs;

    public AuthenticationResponse(String[] keys, Bundle outputs) {
        this.keys = keys;
        this.outputs = outputs;
    }

    public String[] getKeys() {
        return keys;
    }

    public Bundle getOutputs() {
        return outputs;
    }
}
