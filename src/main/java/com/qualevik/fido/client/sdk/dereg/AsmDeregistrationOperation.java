/*
 * Turns a UAF deregistration request into ASM Deregister requests for one external ASM manager's
 * authenticators and sends them one at a time, each through its own activity launch. setManager
 * must run before start, which builds the whole list and then calls next. Every reply comes back
 * through DeregistrationHandler, and each completion sends the next request. The caller's callback
 * gets onSuccess once, after the last request completes, or onFailure for the first failure, after
 * which no further request is sent.
 */
package com.qualevik.fido.client.sdk.dereg;

import android.content.Intent;

import com.qualevik.fido.client.sdk.auth.OperationManagerAware;
import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;
import com.qualevik.fido.client.sdk.core.context.SdkContext;
import com.qualevik.fido.client.sdk.logging.SdkLogger;
import com.qualevik.fido.client.sdk.manager.AsmAuthenticatorManager;
import com.qualevik.fido.client.sdk.manager.AsmDescriptor;
import com.qualevik.fido.client.sdk.manager.AsmOperation;
import com.qualevik.fido.client.sdk.manager.AuthenticatorEntry;
import com.qualevik.fido.client.sdk.manager.DeregistrationParams;
import com.qualevik.fido.client.sdk.model.AsmAuthenticatorInfo;
import com.qualevik.fido.client.sdk.model.DeregisterAsmRequest;
import com.qualevik.fido.client.sdk.model.DeregisterAuthenticator;
import com.qualevik.fido.client.sdk.model.DeregisterIn;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;

/**
 * Deregistration on the authenticators of another app's ASM: one ASM Deregister request per
 * authenticator of the manager that the request names (an empty AAID names all; an empty key ID
 * tells the ASM to remove every key of the app), sent one after another through
 * {@link UafAsmDeregisterActivity}.
 */
public class AsmDeregistrationOperation implements AsmOperation, OperationManagerAware, IUafDeregistrationCallback {

    private final Gson gson = new Gson();
    private AsmDescriptor manager;
    private DeregistrationCallback callback;
    /**
     * Filled by start and consumed in order by next; index is the position of the next request to
     * send, so it also counts the requests already sent.
     */
    private final List<DeregisterAsmRequest> requests = new ArrayList<DeregisterAsmRequest>();
    private int index = 0;

    @Override
    public void setManager(AsmDescriptor manager) {
        this.manager = manager;
    }

    @Override
    public void start(DeregistrationParams params, DeregistrationCallback callback) {
        this.callback = callback;
        try {
            // Every requested entry is checked against every authenticator of the manager. An
            // entry with an empty AAID therefore adds one request per authenticator, and two
            // entries naming the same authenticator add two requests.
            for (DeregisterAuthenticator authenticator : params.request.authenticators) {
                for (AuthenticatorEntry entry : manager.getAuthenticators()) {
                    String aaid = entry.getWrapper().getModel().getAaid();
                    if (isEmpty(authenticator.aaid) || authenticator.aaid.equals(aaid)) {
                        requests.add(buildRequest(aaid, params.appId, authenticator.keyID));
                    }
                }
            }
        } catch (Throwable t) {
            // Any failure while building, including one inside buildRequest, ends the operation
            // here with UNEXPECTED_ERROR before any request is sent.
            SdkLogger.error("Exception thrown while building the ASM deregistrations of " + manager.getName());
            SdkLogger.error(SdkLogger.getStackTrace(t));
            callback.onFailure(Error.UNEXPECTED_ERROR);
            return;
        }
        next();
    }

    private DeregisterAsmRequest buildRequest(String aaid, String appId, String keyId) {
        // The manager must be an AsmAuthenticatorManager here, and the request uses the first ASM
        // version the authenticator info lists.
        AsmAuthenticatorInfo info = ((AsmAuthenticatorManager) manager).findAuthenticatorInfo(aaid);
        DeregisterIn deregisterIn = new DeregisterIn();
        deregisterIn.appID = appId;
        // Gson leaves null fields out of its JSON, so a null key ID is sent as an empty string and
        // the keyID field is always present.
        deregisterIn.keyID = keyId == null ? "" : keyId;
        DeregisterAsmRequest request = new DeregisterAsmRequest();
        request.asmVersion = info.asmVersions[0];
        request.authenticatorIndex = info.authenticatorIndex;
        request.args = deregisterIn;
        return request;
    }

    private void next() {
        // With an empty list, success is reported at once and no activity starts. With two
        // requests, start sends request 0 and index becomes 1; the first completion sends request
        // 1 and index becomes 2; the second completion finds 2 >= 2 and reports success.
        if (index >= requests.size()) {
            callback.onSuccess();
            return;
        }
        // index is advanced before the activity starts, so the completion of this request moves on
        // to the following one.
        String message = gson.toJson(requests.get(index++));
        SdkLogger.info("Send deregistration request message to external UAF ASM: " + manager.getName());
        // The callback must be set before the activity starts, because the result comes back
        // through DeregistrationHandler.
        DeregistrationHandler.getInstance().setCallback(this);

        Intent intent = new Intent(SdkContext.getInstance().getContext(), UafAsmDeregisterActivity.class);
        intent.putExtra(UafAsmDeregisterActivity.EXTRA_DEREGISTER_ASM_REQUEST, message);
        intent.putExtra(UafAsmDeregisterActivity.EXTRA_UAF_ASM_IDENTIFIER, manager.getName());
        // The SDK context need not be an Activity, and Android requires this flag to start an
        // activity from any other kind of context.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        SdkContext.getInstance().getContext().startActivity(intent);
    }

    @Override
    public void onUafDeregistrationComplete() {
        next();
    }

    @Override
    public void onUafDeregistrationFailed(int code, String message) {
        SdkLogger.error("UAF deregistration on external UAF ASM failed. Code: " + code + ", Message: " + message);
        // The first failure ends the run: next is not called again, so requests after this one are
        // never sent.
        callback.onFailure(new Error(code, message));
    }

    private static boolean isEmpty(String value) {
        return value == null || value.length() == 0;
    }

    /** The ASM answers through its activity; no other ASM response is expected. */
    @Override
    public void handleResponse(int protocol, String asmResponse, ResponseCallback callback) {
        SdkLogger.error("Unexpected ASM response to an ASM deregistration.");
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
