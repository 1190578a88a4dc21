package com.qualevik.fido.client.sdk.components;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AdosAuthenticatorManager;
import com.qualevik.fido.client.sdk.manager.AsmRegistry;
import com.qualevik.fido.client.sdk.manager.EmbeddedAuthenticatorManager;
import com.qualevik.fido.client.sdk.router.AsmRouter;

/**
 * Finds the authenticators that run inside the SDK: the embedded ones, and the ADoS ones when
 * com.qualevik.sdk.ados.enabled is "true". What an earlier initialisation found is dropped first.
 */
public class DefaultDiscoveryManager implements DiscoveryManager {

    @Override
    public void loadDiscoveryData() {
        AsmRegistry.getInstance().clear();
        AsmRouter.getInstance().clear();

        SdkLogger.info("Discover embedded authenticators");
        EmbeddedAuthenticatorManager.register();

        Bundle parameters = SdkContext.getInstance().getParameters();
        if (parameters != null && Boolean.parseBoolean(parameters.getString("com.qualevik.sdk.ados.enabled", null))) {
            SdkLogger.info("Discover ADoS authenticators");
            AdosAuthenticatorManager.register();
        }
    }
}
