/*
 * Adds an optional response extension that identifies the client. When the clientData setting is
 * true, it packs the SDK context's vendor, major.minor version and app install ID into one JSON
 * string under a single Bundle key; otherwise it adds nothing. The request argument is not read.
 */
package com.qualevik.fido.client.sdk.providers;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.model.Version;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ExtensionProvider;
import com.qualevik.fido.client.sdk.services.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When com.qualevik.sdk.clientData is "true", tells the server which client made the response
 * ("com.qualevik.sdk.response.clientData": vendor, client version, the app install's ID).
 */
public class ClientDataProvider implements ExtensionProvider {

    private final ExtensionManager settings = ServiceLocator.getService();

    @Override
    public Bundle provide(OperationRequest request) {
        // Boolean.parseBoolean accepts only "true" (in any case), so a missing setting (default
        // "false") or any other value returns null, meaning no extension.
        if (!Boolean.parseBoolean(settings.getExtensionValue("com.qualevik.sdk.clientData", "false"))) {
            return null;
        }
        SdkContext context = SdkContext.getInstance();
        Version version = context.getClientVersion();
        try {
            JSONObject data = new JSONObject();
            data.put("clientVendor", context.getClientVendor());
            // Version 1.4 becomes "1.4"; a null version puts null, which org.json treats as
            // removing the key.
            data.put("clientVersion", version == null ? null : version.major + "." + version.minor);
            data.put("appId", context.getAppId());
            Bundle bundle = new Bundle();
            bundle.putString("com.qualevik.sdk.response.clientData", data.toString());
            return bundle;
        } catch (JSONException e) {
            // A JSON failure is rethrown unchecked, so the caller never gets a half-built bundle.
            throw new IllegalStateException(e);
        }
    }
}
