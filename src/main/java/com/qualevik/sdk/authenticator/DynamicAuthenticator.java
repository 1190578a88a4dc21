package com.qualevik.sdk.authenticator;

import android.content.Context;
import android.os.Bundle;

/**
 * An authenticator loaded by class name from the app's assets, set up asynchronously before use.
 */
public interface DynamicAuthenticator extends Authenticator {

    interface InitializeCallback {
        void onAuthenticatorInitSuccess();

        void onAuthenticatorInitFailure(Throwable exception);
    }

    void initialize(Context context, Bundle parameters, CaptureFragmentFactory factory, InitializeCallback callback);
}
