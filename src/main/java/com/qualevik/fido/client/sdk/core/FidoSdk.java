package com.qualevik.fido.client.sdk.core;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.auth.AuthenticationOperation;
import com.qualevik.fido.client.sdk.components.DefaultAsmManager;
import com.qualevik.fido.client.sdk.components.DefaultDiscoveryManager;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.discovery.DiscoverOperation;
import com.qualevik.fido.client.sdk.init.UafInitialiser;
import com.qualevik.fido.client.sdk.notify.UafResultNotifier;
import com.qualevik.fido.client.sdk.reg.RegistrationOperation;

/**
 * The {@link IFidoSdk} that {@link FidoSdkFactory} hands out: each call goes to the SDK
 * operation that does it.
 */
final class FidoSdk implements IFidoSdk {

    private final UafInitialiser initialiser = new UafInitialiser();
    private final DiscoverOperation discoverOperation = new DiscoverOperation();
    private final RegistrationOperation registrationOperation = new RegistrationOperation();
    private final AuthenticationOperation authenticationOperation = new AuthenticationOperation();
    private final UafResultNotifier resultNotifier = new UafResultNotifier();

    FidoSdk() {
        // The managers initialisation uses to find the authenticators and make them known.
        SdkContext.getInstance().setDiscoveryManager(new DefaultDiscoveryManager());
        SdkContext.getInstance().setAsmManager(new DefaultAsmManager());
    }

    @Override
    public void initialise(Bundle parameters, IUafInitialiseCallback callback) {
        // The app brings no capture fragments of its own.
        initialiser.initialise(parameters, null, callback);
    }

    @Override
    public boolean isInitialised() {
        return initialiser.isInitialised();
    }

    @Override
    public void discover(IUafDiscoverCallback callback) {
        discoverOperation.discover(callback);
    }

    @Override
    public void register(String uafRequest, IUafRegistrationExCallback callback) {
        registrationOperation.register(uafRequest, callback);
    }

    @Override
    public void authenticate(String uafRequest, AuthenticationCallback callback) {
        authenticationOperation.authenticate(uafRequest, callback);
    }

    @Override
    public void notifyUafResult(String uafResponse, short responseCode) {
        // No callback: warnings and the confirmation OTP go to none.
        resultNotifier.notifyResultWithCallback(uafResponse, responseCode, null);
    }
}
