package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.core.Error;

/**
 * An authenticator operation that can undo what it did so far.
 */
public interface Abortable {

    interface ResponseCallback {
        /** @param error null on success. */
        void onResponse(Error error);
    }

    void abort(int statusCode, String responseJson, ResponseCallback callback);
}
