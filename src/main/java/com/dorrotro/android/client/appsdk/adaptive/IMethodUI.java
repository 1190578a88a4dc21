/*
 * Defines the UI hooks a method screen provides during registration or authentication, plus access
 * to its session data. Each async default starts a new thread, passes the caller's Tabulator
 * instance to it, runs the deprecated synchronous counterpart there and reports the result or
 * exception through the callback. An implementation therefore has to override either the async
 * method or its synchronous partner. If it overrides neither, the synchronous default throws
 * UnsupportedOperationException, which reaches the callback as the error. getSessionData has no
 * default and must always be implemented.
 */
package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk_plus.SessionData;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.List;

public interface IMethodUI {

    String TAG = initTag();

    static String initTag() {
        return IMethodUI.class.getSimpleName();
    }

    enum OperationState {
        OP_INIT,
        OP_UPDATE,
        OP_SUCCESS,
        OP_CANCEL,
        OP_LOCKED
    }

    enum OperationType {
        REGISTRATION,
        AUTHENTICATION
    }

    /**
     * Synchronous version, called by the default getInitDataAsync.
     */
    @Deprecated
    default OperationState getInitData(List<AdaptiveMethod> failedMethodsList, AdaptiveMethod attemptDetails,
                                       OperationType operation) {
        // Reached only when neither this nor getInitDataAsync is overridden; the worker thread
        // catches the exception and hands it to the callback.
        throw new UnsupportedOperationException("Synchronous getInitData is not implemented");
    }

    /**
     * Should be overridden in the implementation.
     */
    default void getInitDataAsync(List<AdaptiveMethod> failedMethodsList, AdaptiveMethod attemptDetails,
                                  OperationType operation, ICompletionCallback<OperationState> callback) {
        // Read on the calling thread so the worker can install the same instance with setInstance
        // before running the synchronous method.
        Tabulator tabulator = Tabulator.getInstance();
        // Every call starts a fresh thread and returns at once, so the callback runs on that
        // worker thread rather than on the caller's.
        new Thread(() -> runGetInitDataSync(tabulator, failedMethodsList, attemptDetails, operation, callback)).start();

    }

    // runs the synchronous version and reports its outcome to the callback
    default void runGetInitDataSync(Tabulator tabulator, List<AdaptiveMethod> failedMethodsList, AdaptiveMethod attemptDetails,
                                    OperationType operation,
                                    ICompletionCallback<OperationState> callback) {
        {
            // Done first so that metrics recorded inside getInitData go to the caller's Tabulator.
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "Asynchronous getInitData method is not implemented for this MethodUI. Calling synchronous version.");
                OperationState result = getInitData(failedMethodsList, attemptDetails, operation);
                // The callback must be non-null here. An exception thrown by onComplete itself is
                // also caught below, so the callback is then called a second time with that
                // exception.
                callback.onComplete(result, null);
            } catch (Exception e) {
                // On failure the result is null and the exception is the error, including
                // UnsupportedOperationException when getInitData is not overridden.
                callback.onComplete(null, e);
            }
        }
    }

    /**
     * Synchronous version, called by the default getUpdateDataAsync.
     */
    @Deprecated
    default OperationState getUpdateData(AdaptiveMethod attemptDetails) {
        throw new UnsupportedOperationException("Synchronous getUpdateData is not implemented");
    }

    /**
     * Should be overridden in the implementation.
     */
    default void getUpdateDataAsync(AdaptiveMethod attemptDetails, ICompletionCallback<OperationState> callback) {
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runGetUpdateDataSync(tabulator, attemptDetails, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback
    default void runGetUpdateDataSync(Tabulator tabulator, AdaptiveMethod attemptDetails, ICompletionCallback<OperationState> callback) {
        {
            // Installs the caller's Tabulator before getUpdateData runs, in the same way as
            // runGetInitDataSync.
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "Asynchronous getInitData method is not implemented for this MethodUI. Calling synchronous version.");
                OperationState result = getUpdateData(attemptDetails);
                // A successful getUpdateData passes its state as the result and null as the error.
                callback.onComplete(result, null);
            } catch (Exception e) {
                callback.onComplete(null, e);
            }
        }
    }

    /**
     * Synchronous version, called by the default finishAsync.
     */
    @Deprecated
    default void finish(AdaptiveMethod topResponseMethod) {
        throw new UnsupportedOperationException("Synchronous finish is not implemented");
    }

    /**
     * Should be overridden in the implementation.
     */
    default void finishAsync(AdaptiveMethod topResponseMethod, ICompletionCallback<Void> callback) {
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runFinishSync(tabulator, topResponseMethod, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback
    default void runFinishSync(Tabulator tabulator, AdaptiveMethod topResponseMethod, ICompletionCallback<Void> callback) {
        {
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "Asynchronous finish method is not implemented for this MethodUI. Calling synchronous version.");
                finish(topResponseMethod);
                // finish returns nothing, so success is reported as a null result together with a
                // null error.
                callback.onComplete(null, null);
            } catch (Exception e) {
                callback.onComplete(null, e);
            }
        }
    }

    SessionData getSessionData();

}
