/*
 * Adds an optional response extension naming the request being answered: the operation name,
 * protocol version and app ID from the operation state, written as JSON under one Bundle key.
 * Nothing is added unless the requestData setting is true and a request state is given.
 */
package com.qualevik.fido.client.sdk.providers;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.model.OperationHeader;
import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.services.ExtensionManager;
import com.qualevik.fido.client.sdk.services.ExtensionProvider;
import com.qualevik.fido.client.sdk.services.ServiceLocator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * When com.qualevik.sdk.requestData is "true", tells the server which request the response
 * answers ("com.qualevik.sdk.response.requestData": operation, protocol version, app ID).
 */
public class RequestDataProvider implements ExtensionProvider {

    private final ExtensionManager settings = ServiceLocator.getService();

    @Override
    public Bundle provide(OperationRequest request) {
        // A null request, or a setting that is not "true" in some case, gives no extension.
        if (request == null || !Boolean.parseBoolean(settings.getExtensionValue("com.qualevik.sdk.requestData", "false"))) {
            return null;
        }
        // getHeader returns null when no request messages are stored. In that case op and upv are
        // left out, and only appID is written.
        OperationHeader header = request.getHeader();
        try {
            JSONObject data = new JSONObject();
            if (header != null) {
                // name() gives the enum constant's name; a null op or upv puts null, which drops
                // the key.
                data.put("op", header.op == null ? null : header.op.name());
                data.put("upv", header.upv == null ? null : header.upv.toString());
            }
            data.put("appID", request.appId);
            Bundle bundle = new Bundle();
            bundle.putString("com.qualevik.sdk.response.requestData", data.toString());
            return bundle;
        } catch (JSONException e) {
            // JSON failures are rethrown unchecked rather than returning a partial bundle.
            throw new IllegalStateException(e);
        }
    }
}
