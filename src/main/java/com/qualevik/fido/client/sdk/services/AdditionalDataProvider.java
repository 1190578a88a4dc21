package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;

/**
 * Sends on the data the app gives in com.qualevik.sdk.additionalData, as
 * "com.qualevik.sdk.response.additionalData"; nothing when the app gives none.
 */
public class AdditionalDataProvider implements ExtensionProvider {

    private final ExtensionManager settings = ServiceLocator.getService();

    @Override
    public Bundle provide(OperationRequest request) {
        String data = settings.getExtensionValue("com.qualevik.sdk.additionalData", null);
        if (data == null) {
            return null;
        }
        Bundle bundle = new Bundle();
        bundle.putString("com.qualevik.sdk.response.additionalData", data);
        return bundle;
    }
}
