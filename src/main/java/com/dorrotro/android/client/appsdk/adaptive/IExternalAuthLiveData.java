/*
 * Callback interface the app implements to supply an external credential for a user, given
 * optional verification data or error info. The async entry point by default runs the synchronous
 * onGetCredential on a new thread and restores the caller's metrics Tabulator there. Either
 * onGetCredential or onGetCredentialAsync must be overridden, because the default onGetCredential
 * throws.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.google.gson.JsonObject;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

public interface IExternalAuthLiveData {

    final String TAG = IExternalAuthLiveData.class.getSimpleName();

    /**
     * Runs on the worker thread: it restores the metrics instance, calls the synchronous method,
     * and completes with null on success or with any RuntimeException raised.
     */
    default void runGetCredential(final Tabulator callerTabulator, final String userID, final String userVerificationMethods, final JsonObject  additionalErrorInfo, final ICompletionCallback callback) {
        Tabulator.setInstance(callerTabulator);
        try {
            Logger.w(TAG, "onGetIdentifierAsync not implemented, calling synchronous version");
            onGetCredential(userID, userVerificationMethods, additionalErrorInfo);
            callback.onComplete(null, null);
        } catch (RuntimeException e) {
            callback.onComplete(null, e);
        }
    }

    /**
     * The default throws UnsupportedOperationException; through the async default, that exception
     * reaches the callback as an error.
     */
    default void onGetCredential(String userName, String userVerificatione, JsonObject additionalInfo) {
        throw new UnsupportedOperationException("onGetCredential not implemented");
    }

    default void onGetCredentialAsync(String userName, String userVerificationMethods, JsonObject additionalErrorInfo, ICompletionCallback<Void> callback) {
        Tabulator callerTabulator = Tabulator.getInstance();
        // A new thread is started for each request, and the Tabulator is captured on the calling
        // thread before it starts.
        new Thread(() -> runGetCredential(callerTabulator, userName, userVerificationMethods, additionalErrorInfo, callback)).start();
    }
}
