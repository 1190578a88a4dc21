/*
 * Declares how the SDK is initialised from a settings bundle, a capture fragment factory and a
 * callback, and how to check whether it already is.
 */
package com.qualevik.fido.client.sdk.init;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.IUafInitialiseCallback;
import com.qualevik.sdk.authenticator.CaptureFragmentFactory;

/**
 * Initialises the SDK.
 */
public interface UafInitialiseOperation {

    void initialise(Bundle bundle, CaptureFragmentFactory factory, IUafInitialiseCallback callback);

    boolean isInitialised();
}
