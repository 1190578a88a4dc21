package com.qualevik.fido.client.sdk.authenticator;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * Undoes what an authenticator operation did so far (e.g. deletes keys a failed registration
 * created).
 */
public interface AbortHandler {

    interface AbortCallback {
        /** @param error null when the abort succeeded. */
        void onAbortComplete(Error error);
    }

    void abort(int errorCode, String errorMessage, AbortCallback callback);
}
