package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk.ResultType;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

/**
 * Events for an out-of-band method. Each deprecated synchronous hook has an async default that
 * runs it on a new thread and reports the outcome to an optional callback.
 */
public interface IOobLiveData {

    String TAG = initTag();

    static String initTag() {
        return IOobLiveData.class.getSimpleName();
    }

    /**
     * Abstract; every implementation must provide it.
     */
    void onFinish();

    /**
     * Synchronous version, called by the default onOobReceivedAsync.
     *
     * @param state used to give the SDK an input from OOB
     */
    @Deprecated
    default void onOobReceived(String state) {
        // Thrown when neither form is overridden. It reaches the callback, or is dropped if the
        // callback is null.
        throw new UnsupportedOperationException();
    }

    /**
     * Default implementation is a straightforward wrapper on the original onOobReceived
     * function. The implementation invokes original function in a separate thread,
     * reports back success by calling the `callback` function, or reports failure by
     * passing the exception to that same function.
     *
     * @param state used to give the SDK an input from OOB
     * @param callback completion callback to report execution success or failure, may be null
     */
    default void onOobReceivedAsync(String state, ICompletionCallback<Void> callback) {
        // The instance is captured on the calling thread and installed on the worker so its
        // records land in the same Tabulator.
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runOobReceivedSync(tabulator, state, callback)).start();
    }


    // runs the synchronous version and reports its outcome to the callback, if any
    default void runOobReceivedSync(Tabulator tabulator, String state, ICompletionCallback<Void> callback) {
        {
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "onOobReceivedAsync not implemented, calling synchronous version");
                onOobReceived(state);
                // The callback may be null; in that case success and failure both go unreported.
                if (null != callback) callback.onComplete(null, null);
            } catch (Exception e) {
                if (null != callback) callback.onComplete(null, e);
            }
        }
    }

    /**
     * Synchronous version, called by the default onOperationCompletedAsync.
     *
     * @param resultType - outcome of the operation
     * @param resultCode
     */
    @Deprecated
    default void onOperationCompleted(ResultType resultType, String resultCode) {
        throw new UnsupportedOperationException();
    }

    /**
     * Invokes onOperationCompleted in a separate thread.
     *
     * @param resultType - outcome of the operation
     * @param resultCode
     * @param callback - interface used to report success or failure, may be null
     */
    default void onOperationCompletedAsync(ResultType resultType, String resultCode, ICompletionCallback<Void> callback) {
        // Same threading, Tabulator handover and optional callback as onOobReceivedAsync.
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runOperationCompletedSync(tabulator,resultType, resultCode, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback, if any
    default void runOperationCompletedSync(Tabulator tabulator, ResultType resultType, String resultCode, ICompletionCallback<Void> callback) {
        {
            // Must run before the synchronous hook so that hook sees the caller's Tabulator.
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "onGetIdentifierAsync not implemented, calling synchronous version");
                onOperationCompleted(resultType, resultCode);
                if (null != callback) callback.onComplete(null, null);
            } catch (Exception e) {
                if (null != callback) callback.onComplete(null, e);
            }
        }
    }

    /**
     * Synchronous version, called by the default onOperationStartedAsync.
     *
     * @param info     information on the OOB operation
     * @param operation - if we are registering, or authenticating
     */

    @Deprecated
    default void onOperationStarted(OobInformation info, IMethodUI.OperationType operation) {
        throw new UnsupportedOperationException();
    }

    /**
     * Invokes onOperationStarted in a separate thread.
     */
    default void onOperationStartedAsync(OobInformation info, IMethodUI.OperationType operation, ICompletionCallback<Void> callback) {
        // Same pattern as onOobReceivedAsync: one new thread per call, callback invoked from that
        // thread.
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runOperationStartedSync(tabulator, info, operation, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback, if any
    default void runOperationStartedSync(Tabulator tabulator, OobInformation info, IMethodUI.OperationType operation, ICompletionCallback<Void> callback) {
        {
            // Installed before the hook runs so any metrics it records use the caller's instance.
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "onGetIdentifierAsync not implemented, calling synchronous version");
                onOperationStarted(info, operation);
                if (null != callback) callback.onComplete(null, null);
            } catch (Exception e) {
                if (null != callback) callback.onComplete(null, e);
            }
        }
    }
}
