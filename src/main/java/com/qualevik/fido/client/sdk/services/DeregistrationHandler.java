package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.dereg.KeyDeregistration;
import com.qualevik.fido.client.sdk.dereg.TextSizeUtil;
import com.qualevik.fido.client.sdk.exception.UafProcessingException;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.operation.OperationRequest;

/**
 * Applies server-sent deregistration extensions: each com.qualevik.&lt;aaid&gt;.&lt;keyId&gt;.dereg
 * removes that key (its value is the deregistration message handed to the authenticator), in the
 * form the unlock and re-enrol extensions take.
 */
public class DeregistrationHandler implements AsyncRequestHandler {

    private final ExtensionManager extensionStore = ServiceLocator.getService();

    @Override
    public void handle(OperationRequest request, ResultCallback callback) {
        String regex = "^" + "com.qualevik".replace(".", "\\.") + "\\..*\\..*\\.dereg";
        Bundle bundle = extensionStore.getBundleForAaid(regex);
        try {
            for (String extensionId : bundle.keySet()) {
                // com.qualevik.<aaid>.<keyId>.dereg splits into five parts.
                String[] parts = extensionId.split("\\.");
                if (parts.length != 5) {
                    SdkLogger.error("Invalid deregistration extension ID: " + extensionId);
                    throw new UafProcessingException(Error.PROTOCOL_ERROR);
                }
                KeyDeregistration.deregister(parts[2], parts[3], bundle.getString(extensionId), TextSizeUtil.COULD_DELETE);
            }
        } catch (Exception e) {
            callback.onError(e);
            return;
        }
        callback.onSuccess(null);
    }
}
