/*
 * Callbacks through which a digital-credential method tells the app that an operation has started
 * (with a nonce), that it has completed with a ResultType and message, or that it has finished.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.utils.ICompletionCallback;

public interface IDigitalCredentialLiveData {

    final String TAG = "IDigitalCredentialLiveData";

    void onFinish();

    void onOperationCompletedAsync(ResultType resultType, String message, ICompletionCallback<Void> callback);

    /**
     * The operation type and the nonce are passed to the app; the callback signals that the app
     * has handled the start.
     */
    void onOperationStartedAsync(IMethodUI.OperationType operationType, String nonce, ICompletionCallback<Void> callback);
}
