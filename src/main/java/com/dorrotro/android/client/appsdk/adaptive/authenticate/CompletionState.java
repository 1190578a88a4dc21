/*
 * Closes out an authentication run held by a shared controller. On success or failure it settles
 * the controller's pending promise with the job result or the error, unregisters the controller's
 * result listener while holding the controller's lock, and then calls the step callback with
 * itself. On success, reportResult first announces the result to the event listener, sends
 * per-method operation data to the operation result listener and sets the active user. In sign-in
 * mode it hands off to a registration-suggestion handler instead of finishing. Each promise is
 * read and the field nulled before it is settled, so a later call finds nothing left to settle.
 */
package com.dorrotro.android.client.appsdk.adaptive.authenticate;

import android.util.Base64;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveMethod;
import com.dorrotro.android.client.appsdk.adaptive.AdaptiveResult;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthRefresher;
import com.dorrotro.android.client.appsdk.adaptive.authenticate.AuthenticationController.AuthStep;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.IOperationResultListener;
import com.dorrotro.android.client.appsdk_plus.OperationResultListener;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Promise;

import app.adaptive.signin.AuthEventListener;

import java.util.List;

public final class CompletionState implements AuthStep, AuthRefresher {
    public final AuthenticationController controller;

    public CompletionState(AuthenticationController controller) {
        this.controller = controller;
    }

    @Override
    public final void refresh(ActivityProxy activityProxy, AuthEventListener listener,
                        ICompletionCallback callback) {
        // Nothing is fetched here; refreshing only reports this state as the next step, with no
        // error.
        callback.onComplete(this, null);
    }

    public final void reportResult(ActivityProxy activityProxy, AuthEventListener listener, List<AdaptiveMethod> successMethods,
                      ICompletionCallback callback) {

        AuthenticationController controller = this.controller;
        // Without a pending promise nothing is reported at all. The callback gets a null step and
        // no error, and neither listener is notified nor the active user changed.
        if (controller.enablePromise == null) {
            callback.onComplete(null, null);
            return;
        }
        // In AUTO_CHECK mode only the job result goes back through the promise. The event listener
        // and operation result listener get no success notice, and the active user is left as it
        // was.
        if (controller.autoStart == AuthenticationController.AutoStart.AUTO_CHECK) {
            // in case of autocheck return the result only
            Promise promise = controller.enablePromise;
            // The field is cleared before resolving, so if resolving leads back into this method,
            // the null check above stops a second resolve.
            controller.enablePromise = null;
            promise.resolve(controller.adaptiveJob.getResult());

            // The null check and the clear run under the controller's monitor, so among callers
            // that also lock the controller the listener instance is removed at most once.
            synchronized (controller) {
                if (controller.resultListener != null) {
                    OperationResultListener.removeInstance(controller.resultListener);
                    controller.resultListener = null;
                }
            }
            callback.onComplete(this, null);
            return;
        }

        // The listener may be null; success is announced once, before any per-method data is sent.
        if (listener != null) {
            listener.onOperationCompleted(ResultType.SUCCESS, null);
        }

        AdaptiveResult result = controller.adaptiveJob.getResult();
        // The operation result listener gets one onComplete per completed method; with an empty
        // list it is not called at all.
        for (AdaptiveMethod method : result.completedMethods) {
            IOperationResultListener.OperationData operationData = new IOperationResultListener.OperationData();
            if (method.data != null) {
                operationData.additionalInfo = method.data.getAsJsonObject("additionalInfo");
                if (method.type.equals("FIDO Auth")){
                    // For "FIDO Auth" methods, the message field is URL-safe Base64 text whose
                    // decoded bytes are parsed as a JSON object, and that object's protocol field
                    // selects the ProtocolType.
                    byte[] rawData = Base64.decode(method.data.get("message").getAsString(), Base64.URL_SAFE);
                    String jsonData = new String(rawData);
                    JsonObject oMESSAGE = new Gson().fromJson(jsonData, JsonObject.class);
                    ProtocolType protocol = ProtocolType.getByName(oMESSAGE.get("protocol").getAsString());
                    // A protocol name that getByName does not recognise gives null and leaves
                    // protocolFamily unset.
                    if (protocol != null) {
                        operationData.protocolFamily = protocol.protocolName();
                    }

                    // For FIDO2 only the first entry of authenticatorsResult is examined; the
                    // attachment is recorded only when it is exactly "platform", and any other
                    // value leaves the field unset.
                    if (protocol == ProtocolType.FIDO2) {
                        JsonArray authenticators = operationData.additionalInfo.getAsJsonArray("authenticatorsResult");
                        if (authenticators != null && !authenticators.isEmpty()) {
                            JsonElement e = authenticators.get(0).getAsJsonObject().get("authenticatorAttachment");
                            if (e != null && e.getAsString().equals("platform")) {
                                operationData.authenticatorAttachment = "platform";
                            }
                        }
                    }
                }
            }
            // quickData and username come from the overall result, not the method, so every
            // completed method carries the same values.
            operationData.quickData =  result.quickData;
            if (result.profileData != null) {
                operationData.username = result.profileData.get("userName");
            }
            OperationResultListener
                    .getInstance(activityProxy.getApplicationContext())
                    .onComplete(OperationResultListener.ListenerOperationType.AUTH, operationData, controller.sessionParams);
        }

        // The active user is set once, after all completed methods have been reported.
        if (result.profileData != null) {
            AppSDKPlus.setActiveUser(result.profileData.get("userName"));
        }

        // Sign-in mode passes the same callback to SuggestRegistrationHandler; this method then
        // leaves the promise and the result listener untouched.
        if (AuthenticationController.AutoStart.SIGN_IN.equals(controller.autoStart)) {
            SuggestRegistrationHandler suggestRegistrationHandler = new SuggestRegistrationHandler(controller);
            suggestRegistrationHandler.refresh(activityProxy, listener, callback);
            return;
        }

        finish(activityProxy, listener, successMethods, callback);
    }

    /**
     * Success teardown: resolves the promise with the job result if one is pending, unregisters
     * the result listener, and calls the callback with this step even when there was no promise.
     */
    public final void finish(ActivityProxy activityProxy, AuthEventListener listener, List<AdaptiveMethod> successMethods,
                ICompletionCallback callback) {
        AuthenticationController controller = this.controller;
        Promise promise = controller.enablePromise;
        controller.enablePromise = null;
        if (promise != null) {
            promise.resolve(controller.adaptiveJob.getResult());
        }
        synchronized (controller) {
            if (controller.resultListener != null) {
                OperationResultListener.removeInstance(controller.resultListener);
                controller.resultListener = null;
            }
        }
        callback.onComplete(this, null);
    }

    /**
     * Failure teardown, mirroring finish except that the pending promise is rejected with the
     * given error instead of resolved.
     */
    public final void finishWithError(ActivityProxy activityProxy, AuthEventListener listener,
                         List<AdaptiveMethod> errorMethods, RuntimeException error, ICompletionCallback callback) {
        AuthenticationController controller = this.controller;
        Promise promise = controller.enablePromise;
        controller.enablePromise = null;
        if (promise != null) {
            promise.reject(error);
        }
        synchronized (controller) {
            if (controller.resultListener != null) {
                OperationResultListener.removeInstance(controller.resultListener);
                controller.resultListener = null;
            }
        }
        callback.onComplete(this, null);
    }

}
