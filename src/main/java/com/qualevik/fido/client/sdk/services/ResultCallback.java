/*
 * Callback that reports an operation's outcome as a result bundle or an exception.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

public interface ResultCallback {
    void onSuccess(final Bundle result);
    void onError(final Exception e);
}
