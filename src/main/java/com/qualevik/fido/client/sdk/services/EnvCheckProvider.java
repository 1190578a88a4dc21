/*
 * Adds EnvironmentDetector's environment value under a response key when the envCheck setting is
 * true; otherwise provide returns null.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.state.EnvironmentDetector;

public class EnvCheckProvider implements ExtensionProvider {

    ExtensionManager settings = ServiceLocator.getService();


    @Override
    public Bundle provide(OperationRequest parameters) {

        // A missing setting defaults to "false", and parseBoolean accepts only "true" in any
        // letter case, so any other value also gives null.
        String enabledStr = settings.getExtensionValue("com.qualevik.sdk.envCheck", "false");
        if (Boolean.parseBoolean(enabledStr)) {

            Bundle output = new Bundle();
            output.putString("com.qualevik.sdk.response.envCheck", EnvironmentDetector.getEnvironment());
            return output;
        }
        return null;

    }

}
