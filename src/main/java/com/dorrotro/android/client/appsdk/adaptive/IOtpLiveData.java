package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

/**
 * Events for a one-time-code method. Every deprecated synchronous hook has an async default that
 * runs it on a new thread and reports to an optional callback.
 */
public interface IOtpLiveData {

    String TAG = initTag();

    static String initTag() {
        return IOtpLiveData.class.getSimpleName();
    }

    /**
     * Abstract; every implementation must provide it.
     */
    void onFinish(OtpMethodUI.OtpStatus status);

    enum OtpMethodType {
        SMS, EMAIL, SMS_EMAIL
    }

    /**
     * Synchronous version, called by the default onGetCodeAsync.
     *
     * @param theOtpValue OTP status
     */

    @Deprecated
    default void onGetCode(OtpMethodUI.OtpStatus theOtpValue) {
        // Thrown when neither form is overridden. It is passed to the callback, or dropped if the
        // callback is null.
        throw new UnsupportedOperationException();
    }

    /**
     * Default implementation is a straightforward wrapper on the original onGetCode
     * function. The implementation invokes original function in a separate thread,
     * reports back success by calling the `callback` function, or reports failure by
     * passing the exception to that same function.
     *
     * @param theOtpValue OTP status
     * @param callback completion callback to report execution success or failure, may be null
     */

    default void onGetCodeAsync(OtpMethodUI.OtpStatus theOtpValue, ICompletionCallback<Void> callback) {
        // The Tabulator is read on the caller's thread because the worker would otherwise not
        // share it. Each call starts its own thread.
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runGetCodeSync(tabulator, theOtpValue, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback, if any
    default void runGetCodeSync(Tabulator tabulator, OtpMethodUI.OtpStatus theOtpValue, ICompletionCallback<Void> callback) {
        {
            // Must come before onGetCode so the hook records into the caller's instance.
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "onGetCode not implemented, calling synchronous version");
                onGetCode(theOtpValue);
                // A null callback means the outcome, including any exception, is silently
                // discarded.
                if (null != callback) callback.onComplete(null, null);
            } catch (Exception e) {
                if (null != callback) callback.onComplete(null, e);
            }
        }
    }

    /**
     * Synchronous version, called by the default onGetIdentifierAsync.
     *
     * @param operationType
     * @param OtpMethodType
     * @param theIdentifierValue
     */

    @Deprecated
    default void onGetIdentifier(IMethodUI.OperationType operationType, OtpMethodType OtpMethodType, OtpMethodUI.OtpStatus theIdentifierValue) {
        throw new UnsupportedOperationException();
    }

    /**
     * Default implementation is a straightforward wrapper on the original onGetIdentifier
     * function. The implementation invokes original function in a separate thread,
     * reports back success by calling the `callback` function, or reports failure by
     * passing the exception to that same function.
     */

    default void onGetIdentifierAsync(IMethodUI.OperationType operationType, OtpMethodType OtpMethodType, OtpMethodUI.OtpStatus theIdentifierValue, ICompletionCallback<Void> callback) {
        // Same pattern as onGetCodeAsync: a new thread, Tabulator handover, and a callback that
        // may be null.
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runGetIdentifierSync(tabulator, operationType, OtpMethodType, theIdentifierValue, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback, if any
    default void runGetIdentifierSync(Tabulator tabulator, IMethodUI.OperationType operationType, OtpMethodType OtpMethodType, OtpMethodUI.OtpStatus theIdentifierValue, ICompletionCallback<Void> callback) {
        {
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "onGetIdentifierAsync not implemented, calling synchronous version");
                onGetIdentifier(operationType, OtpMethodType, theIdentifierValue);
                if (null != callback) callback.onComplete(null, null);
            } catch (Exception e) {
                if (null != callback) callback.onComplete(null, e);
            }
        }
    }

    /**
     * Synchronous version, called by the default onConfirmIdentifierAsync.
     */

    @Deprecated
    default void onConfirmIdentifier(OtpMethodType methodType, String data) {
        throw new UnsupportedOperationException();
    }

    /**
     * Default implementation is a straightforward wrapper on the original onConfirmIdentifier
     * function. The implementation invokes original function in a separate thread,
     * reports back success by calling the `callback` function, or reports failure by
     * passing the exception to that same function.
     */
    default void onConfirmIdentifierAsync(OtpMethodType methodType, String data, ICompletionCallback<Void> callback){
        // Same pattern as onGetCodeAsync; the callback runs on the worker thread, not on the
        // caller's.
        Tabulator tabulator = Tabulator.getInstance();
        new Thread(() -> runConfirmIdentifierSync(tabulator, methodType, data, callback)).start();
    }

    // runs the synchronous version and reports its outcome to the callback, if any
    default void runConfirmIdentifierSync(Tabulator tabulator, OtpMethodType methodType, String data, ICompletionCallback<Void> callback) {
        {
            // Set before onConfirmIdentifier runs, for the same reason as in runGetCodeSync.
            Tabulator.setInstance(tabulator);
            try {
                Logger.w(TAG, "onConfirmIdentifierAsync not implemented, calling synchronous version");
                onConfirmIdentifier(methodType, data);
                if (null != callback) callback.onComplete(null, null);
            } catch (Exception e) {
                if (null != callback) callback.onComplete(null, e);
            }
        }
    }

}
