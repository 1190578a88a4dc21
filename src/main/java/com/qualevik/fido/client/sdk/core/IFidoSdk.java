package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

/**
 * The FIDO UAF client SDK as the app uses it.
 */
public interface IFidoSdk {
    void initialise(Bundle parameters, IUafInitialiseCallback callback);

    boolean isInitialised();

    void discover(IUafDiscoverCallback callback);

    void register(String uafRequest, IUafRegistrationExCallback callback);

    void authenticate(String uafRequest, AuthenticationCallback callback);

    void notifyUafResult(String uafResponse, short responseCode);
}
