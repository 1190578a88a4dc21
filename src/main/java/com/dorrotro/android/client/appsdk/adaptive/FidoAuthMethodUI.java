/*
 * Runs a FIDO exchange through AppSDK2 for an adaptive method that is in the PENDING state.
 * getInitDataAsync copies the first pending method into the target. Each getUpdateDataAsync on
 * PENDING then runs processAsync and replaces the method data with {"message": response}, so the
 * next exchange sends that message back. finishAsync sets finished, which makes later init and
 * update calls fail with CANCELED, and runs one last exchange for the given method. The metrics
 * Tabulator instance is captured on the calling thread and restored inside each async callback.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.appsdk_plus.AppSDKPlus;
import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ActivityProxy;
import com.dorrotro.android.client.utils.ICompletionCallback;

import java.util.HashMap;
import java.util.List;

public class FidoAuthMethodUI implements IMethodUI {

    public final ActivityProxy activityProxy;
    public final HashMap extras;
    public final SessionData sessionData;

    /**
     * Key under which the response message is stored in method data and read back by
     * getFidoMessage.
     */
    public final static String FIDO_DATA_MESSAGE_KEY = "message";

    public static final String FIDO_METHOD_TYPE = "FIDO Auth";

    /**
     * Once true, init and update calls no longer run a FIDO exchange and complete with a CANCELED
     * exception.
     */
    public boolean finished = false;

    /**
     * Returns null when the method, its data or the "message" key is absent. The Gson tree
     * conversion gives a JsonObject to query whatever type data holds.
     */
    public static String getFidoMessage(AdaptiveMethod method) {
        String message = null;

        if (method != null) {
            if (method.data != null) {
                JsonObject data = new Gson().toJsonTree(method.data).getAsJsonObject();

                if (data != null) {
                    if (data.has(FIDO_DATA_MESSAGE_KEY)) {
                        message = data.get(FIDO_DATA_MESSAGE_KEY).getAsString();
                    }
                }
            }
        }

        return message;
    }

    public FidoAuthMethodUI(SessionData sessionData, ActivityProxy activityProxy, HashMap extras) {
        this.activityProxy = activityProxy;
        this.extras = extras;
        this.sessionData = sessionData;
    }

    @Override
    public SessionData getSessionData() {return sessionData;}

    @Override
    public void finishAsync(AdaptiveMethod method, ICompletionCallback<Void> callback)
    {
        finished = true;
        // The response data is dropped; the caller learns only whether the final exchange failed.
        runFidoAsync(method, (ICompletionCallback<AppSDK2.ResponseData>) (responseData, error) -> forwardResult(callback, responseData, error));
    }

    public static void forwardResult(final ICompletionCallback callback, final AppSDK2.ResponseData data, final Throwable throwable) {
        callback.onComplete(null, throwable);
    }


    @Override
    public void getInitDataAsync(List<AdaptiveMethod> availableMethods, AdaptiveMethod targetMethod, IMethodUI.OperationType operationType, ICompletionCallback<IMethodUI.OperationState> callback)
    {
        AdaptiveMethod availableMethod = availableMethods.get(0);
        // Only the first method is checked; any state but PENDING, or any call after finishAsync,
        // completes with a CANCELED exception.
        if(finished || !availableMethod.state.equals("PENDING")) {
            callback.onComplete(null, new AppSDKException(ResultType.CANCELED));
        } else {
            targetMethod.copyFrom(availableMethod);
            callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
        }
    }

    public static void handleUpdateResponse(final Tabulator callerTabulator, final ICompletionCallback callback, final AdaptiveMethod method, final AppSDK2.ResponseData data, final Throwable throwable) {
        // Restores the caller's metrics instance on the thread that delivers the response.
        Tabulator.setInstance(callerTabulator);

        if (throwable != null) {
            callback.onComplete(null, throwable);
            return;
        }
        // Status is compared by name, so CANCELED is reported as OP_CANCEL with no exception
        // rather than as an error.
        if (data.status.toString().equals("CANCELED")) {
            callback.onComplete(IMethodUI.OperationState.OP_CANCEL, null);
            return;
        }
        if (data.status != ResultType.SUCCESS) {

            callback.onComplete(null, new AppSDKException(data.status)
                    .setAdditionalData(data.additionalData)
                    .setSubSystem(data.subSystem));
        } else {
            // Replaces the whole data object, so the next runFidoAsync finds a message and no
            // longer looks at quickData.
            JsonObject fidoData = new JsonObject();
            fidoData.addProperty(FIDO_DATA_MESSAGE_KEY, data.message);
            method.data = fidoData;
            callback.onComplete(IMethodUI.OperationState.OP_UPDATE, null);
        }
    }

    @Override
    public void getUpdateDataAsync(final AdaptiveMethod method, final ICompletionCallback<IMethodUI.OperationState> callback)
    {
        // Captured before the async call so handleUpdateResponse can restore it on the callback
        // thread.
        final Tabulator callerTabulator = Tabulator.getInstance();
        if(finished) {
            callback.onComplete(null, new AppSDKException(ResultType.CANCELED));
            return;
        }

        switch (method.state) {
            case "PENDING":
                runFidoAsync(method, (ICompletionCallback<AppSDK2.ResponseData>) (data, throwable) -> handleUpdateResponse(callerTabulator, callback, method, data, throwable));
                break;

            case "SUCCEEDED":
                callback.onComplete(IMethodUI.OperationState.OP_SUCCESS, null);
                break;

            default:
                callback.onComplete(IMethodUI.OperationState.OP_INIT, null);
                break;
        }
    }

    public static void handleProcessResult(final Tabulator callerTabulator, final String messageIn, final AdaptiveMethod method, final ICompletionCallback callback, final AppSDK2.ResponseData responseData, final Throwable throwable) {
        Tabulator.setInstance(callerTabulator);

        // The description is taken from the response only on an exchange that sent no message and
        // did not fail.
        if (throwable == null && messageIn == null) {
            method.description = responseData.message;
        }

        callback.onComplete(responseData, throwable);
    }

    public final void runFidoAsync(AdaptiveMethod method, ICompletionCallback callback)
    {
        // Policy checking is off and the request is processed locally, not remotely.
        final AppSDK2.RPData rpData = new AppSDK2.RPData().setCallerActivityProxy(activityProxy).setCheckPolicy(false).setRemote(false);

        String message = getFidoMessage(method);

        // quickData is used only when no message exists. For example, data {"quickData":{...}}
        // without a "message" key is parsed into rpData.
        if (message == null && method.data != null) {
            if (method.data.has("quickData")) {
                rpData.quickData = QuickData.fromJson(method.data.get("quickData").toString());
            }
        }

        // Extras are applied after quickData is set on rpData.
        AppSDKPlus.initRpDataWithExtras(rpData, extras);

        final Tabulator callerTabulator = Tabulator.getInstance();

        AppSDK2 appSDK = new AppSDK2(activityProxy.getApplicationContext(), ProtocolType.BOTH);

        // Captured so handleProcessResult knows whether this exchange sent a message.
        final String finalMessage = message;
        appSDK.processAsync(rpData, message, (data, throwable) -> handleProcessResult(callerTabulator, finalMessage, method, callback, data, throwable));
    }
}
