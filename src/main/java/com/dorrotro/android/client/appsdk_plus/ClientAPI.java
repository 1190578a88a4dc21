package com.dorrotro.android.client.appsdk_plus;

import android.content.Context;

import com.dorrotro.android.client.appsdk.AppSDK2;
import com.dorrotro.android.client.appsdk.AppSDKException;
import com.dorrotro.android.client.appsdk.ProtocolType;
import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.appsdk.jsonapi.QuickData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;

/**
 * Client API class facilitating the communication between the AppSDK+ and
 * AppSDK.
 */
class ClientAPI {

    /**
     * AppSDK reference declaration
     *
     */
    public final AppSDK2 sdk;

    /**
     * ClientAPI Constructor Initializes AppSdk2.
     *
     * @param context
     * @param protocolType
     */
    public ClientAPI(Context context, ProtocolType protocolType) {
        // The wrapped SDK is created once per ClientAPI and bound to the protocol type given here.
        sdk = new AppSDK2(context, protocolType);
    }

    /**
     * {@link AppSDK2#initOperationAsync(AppSDK2.Operation, AppSDK2.RPData, ICompletionCallback)}
     *
     * @param operation {@link AppSDK2.Operation} to be processed
     * @param rpData {@link AppSDK2.RPData} to be processed
     * @param completionCallback callback to handle the response
     */
    public final void initOperation(AppSDK2.Operation operation, AppSDK2.RPData rpData, ICompletionCallback<String> completionCallback) {
        // An AUTH request that already carries non-empty quick data skips the SDK init step. The
        // callback then gets a null message and no error.
        if (operation.equals(AppSDK2.Operation.AUTH)) {
            QuickData quickData = rpData.quickData;
            if (quickData != null && quickData.isNotEmpty()) {
                completionCallback.onComplete(null, null);
                return;
            }
        }
        // The SDK reports asynchronously, and handleInitResult turns its raw result into
        // message-or-error.
        sdk.initOperationAsync(operation, rpData, (d, t) -> handleInitResult(completionCallback, d, t));
    }

    /**
     *
     * @param completionCallback {@link ICompletionCallback}
     * @param responseData {@link AppSDK2.ResponseData}
     * @param ex {@link Throwable}
     */
    public final void handleInitResult(ICompletionCallback<String> completionCallback, AppSDK2.ResponseData responseData, Throwable ex) {
        // A thrown error wins, and responseData is read only when ex is null. A non-SUCCESS status
        // becomes an AppSDKException carrying the subsystem and additional data. On success only
        // the message string is passed on.
        if (ex != null) {
            completionCallback.onComplete(null, ex);
        } else if (responseData.status != ResultType.SUCCESS) {
            completionCallback.onComplete(null, new AppSDKException(responseData.status).
                    setSubSystem(responseData.subSystem).setAdditionalData(responseData.additionalData));
        } else {
            completionCallback.onComplete(responseData.message, null);
        }
    }

    /**
     * {@link AppSDK2#processAsync(AppSDK2.RPData, String, ICompletionCallback)}
     *
     * @param message
     * @param rpData
     * @param completionCallback
     */
    public final void processOperation(String message, AppSDK2.RPData rpData, ICompletionCallback<AppSDK2.ResponseData> completionCallback) {
        // The current Tabulator is captured on the calling thread so the callback can reinstate
        // it, whatever thread the SDK calls back on.
        Tabulator tabulator = Tabulator.getInstance();
        sdk.processAsync(rpData, message, (d, t) -> handleProcessResult(tabulator, completionCallback, d, t));
    }

    /**
     * Same mapping as handleInitResult, except that success passes the whole ResponseData rather
     * than just its message.
     */
    public final void handleProcessResult(Tabulator tabulator, ICompletionCallback<AppSDK2.ResponseData> completionCallback, AppSDK2.ResponseData responseData, Throwable t) {
        Tabulator.setInstance(tabulator);
        if (t != null) {
            completionCallback.onComplete(null, t);
        } else if (responseData.status != ResultType.SUCCESS) {
            completionCallback.onComplete(null, new AppSDKException(responseData.status).
                    setSubSystem(responseData.subSystem).setAdditionalData(responseData.additionalData));
        } else {
            completionCallback.onComplete(responseData, null);
        }
    }
}
