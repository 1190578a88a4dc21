package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

/**
 * The FIDO UAF client SDK as the app uses it.
 */
public interface IFidoSdk {

    /** Whether an authenticator's keys are locked after too many failed attempts. */
    enum LockStatus {
        Unknown,
        Locked,
        Unlocked
    }

    /**
     * How an authenticator's capture is shown: by the authenticator itself (Standard), or handed
     * to the app to show in its own paged UI.
     */
    enum AuthenticatorChoiceUI {
        Standard,
        PagedUI
    }

    void initialise(Bundle parameters, IUafInitialiseCallback callback);

    boolean isInitialised();

    void discover(IUafDiscoverCallback callback);

    void register(String uafRequest, IUafRegistrationExCallback callback);

    void authenticate(String uafRequest, AuthenticationCallback callback);

    void notifyUafResult(String uafResponse, short responseCode);
}
