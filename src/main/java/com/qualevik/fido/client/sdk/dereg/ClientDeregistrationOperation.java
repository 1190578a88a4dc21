/*
 * Forwards a UAF deregistration request to another app's FIDO client as a single UAF message,
 * after dropping the entries for authenticators the manager does not hold. setManager must run
 * before start. start either reports success at once or starts one activity. The reply comes back
 * through DeregistrationHandler, and its outcome goes straight to the caller's callback.
 */
package com.qualevik.fido.client.sdk.dereg;

import android.content.Intent;

import com.qualevik.fido.client.sdk.auth.OperationManagerAware;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmOperation;
import com.qualevik.fido.client.sdk.manager.DeregistrationParams;
import com.qualevik.fido.client.sdk.model.DeregisterAuthenticator;
import com.qualevik.fido.client.sdk.model.DeregistrationRequest;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Deregistration on the authenticators of another app's FIDO client: the request, cut down to the
 * authenticators the client holds (an empty AAID names all), goes to the client as a UAF message
 * through {@link UafClientDeregisterActivity}.
 */
public class ClientDeregistrationOperation implements AsmOperation, OperationManagerAware, IUafDeregistrationCallback {

    private AsmDescriptor manager;
    private DeregistrationCallback callback;

    @Override
    public void setManager(AsmDescriptor manager) {
        this.manager = manager;
    }

    @Override
    public void start(DeregistrationParams params, DeregistrationCallback callback) {
        this.callback = callback;
        List<DeregisterAuthenticator> authenticators = new ArrayList<DeregisterAuthenticator>();
        for (DeregisterAuthenticator authenticator : params.request.authenticators) {
            // Entries with an empty AAID pass unchanged; the others pass only if the manager holds
            // that authenticator. For example, entries for AAIDs A and B, with a manager holding
            // only A, leave just the A entry, with its key ID as given.
            if (authenticator.aaid == null || authenticator.aaid.length() == 0
                    || manager.getAuthenticator(authenticator.aaid) != null) {
                authenticators.add(authenticator);
            }
        }
        // No entry is left for this client, so success is reported without contacting it.
        if (authenticators.isEmpty()) {
            callback.onSuccess();
            return;
        }
        DeregistrationRequest request = new DeregistrationRequest();
        // The original header is carried over unchanged; only the authenticator list is cut down.
        request.header = params.request.header;
        request.authenticators = authenticators.toArray(new DeregisterAuthenticator[authenticators.size()]);
        // The request is wrapped in a one-element array, the form a UAF protocol message takes.
        String message = new Gson().toJson(new DeregistrationRequest[] {request});

        SdkLogger.info("Send deregistration request message to UAF client: " + manager.getName());
        DeregistrationHandler.getInstance().setCallback(this);

        Intent intent = new Intent(SdkContext.getInstance().getContext(), UafClientDeregisterActivity.class);
        intent.putExtra(UafClientDeregisterActivity.EXTRA_DEREGISTRATION_REQUEST, message);
        intent.putExtra(UafClientDeregisterActivity.EXTRA_UAF_CLIENT_IDENTIFIER, manager.getName());
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The intent carries FLAG_ACTIVITY_NEW_TASK because Android requires it when the context
        // starting the activity is not an Activity.
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    @Override
    public void onUafDeregistrationComplete() {
        // One message covers every remaining entry, so a single completion finishes the operation.
        callback.onSuccess();
    }

    @Override
    public void onUafDeregistrationFailed(int code, String message) {
        SdkLogger.error("UAF deregistration with the UAF client failed. Code: " + code + ", Message: " + message);
        // The client's own code and message are passed on unchanged as the error.
        callback.onFailure(new Error(code, message));
    }

    /** The client answers through its activity; no ASM response is expected. */
    @Override
    public void handleResponse(int protocol, String asmResponse, ResponseCallback callback) {
        SdkLogger.error("Unexpected ASM response to a UAF client deregistration.");
        callback.onResponse(Error.UNEXPECTED_ERROR);
    }

    /** Deregistration shows no UI of its own. */
    @Override
    public void cancelAuthenticationUI() {
    }

    /** A removed key cannot be restored; nothing is left to abort. */
    @Override
    public void abort(int statusCode, String responseJson, ResponseCallback callback) {
        callback.onResponse(null);
    }
}
