package com.qualevik.sdk.authenticator;

import android.os.Bundle;

/**
 * An authenticator whose verification the server decides (ADoS): after the server's answer the
 * capture UI is told to finish, successfully or not. It is loaded and set up like a dynamic
 * authenticator.
 */
public interface AdosAuthenticator extends DynamicAuthenticator {

    interface TerminateCallback {
        void onTerminateComplete();
    }

    void terminate(boolean success, Bundle data, TerminateCallback callback);

    void onUserAuthenticationFailed(Bundle extensions) throws Exception;
}
