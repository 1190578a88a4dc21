package com.dorrotro.android.client.appsdk.adaptive;

import com.dorrotro.android.client.appsdk.ResultContainer;
import com.dorrotro.android.client.metrics.Tabulator;
import com.dorrotro.android.client.utils.ICompletionCallback;
import com.dorrotro.android.client.utils.Logger;

import java.util.List;

/**
 * This abstract class acts as an interface for data exchange between the SDK Core and the Method
 * implementation. Method developers should inherit from this class and implement the
 * getInitDataUIAsync() and getUpdateDataUIAsync() function.
 */

public abstract class MethodUI implements IMethodUI {
    /**
     * The operation requested from the Method
     */
    protected OperationType mOperationType;
    /**
     * The result object to be returned to the SDK Core. This should be initialized before any UI
     * that collects input from user and updated when the UI is completed.
     */
    public AdaptiveMethod resultMethod = null;
    /**
     * The result state to be returned to the SDK Core. This should be updated when the UI is
     * completed, depending on the user action.
     */
    public OperationState resultState = OperationState.OP_CANCEL;
    /**
     * Set before the UI flow starts: the retry method on init, the method instance on update.
     * Subclasses read it during the flow.
     */
    protected AdaptiveMethod mOngoingMethod = null;

    /**
     * Collect initialization data from the user. Blocks until getInitDataAsync completes.
     *
     * @param methods       List of the registered Methods (instances) of the current type
     * @param retryMethod   While retry on failed operation - previously failed Method (instance).
     *                      It may carry additional information useful for the current run.
     * @param operationType The requested operation type (enrollment, transaction, etc.)
     * @return Operation state (corresponding to the operation data)
     */
    @Override
    public OperationState getInitData(List<AdaptiveMethod> methods,
                                      AdaptiveMethod retryMethod,
                                      OperationType operationType) {
        // The container's set is used as the completion callback. Only the reported state is
        // returned to the caller.
        ResultContainer<OperationState> container = new ResultContainer<>();
        getInitDataAsync(methods, retryMethod, operationType, container::set);
        return container.get().data;
    }

    /**
     * Asynchronous variant of getInitData. Invokes getInitDataUIAsync, which may be
     * implemented by the method.
     */
    @Override
    public void getInitDataAsync(List<AdaptiveMethod> methods, AdaptiveMethod retryMethod,
                                 OperationType operationType, ICompletionCallback<OperationState> callback) {
        // Both fields are stored before the UI flow starts because implementations read them while
        // it runs. OtpMethodUI passes mOperationType to the identifier prompt and writes
        // identifier data into mOngoingMethod.
        mOperationType = operationType;
        mOngoingMethod = retryMethod;
        // Completion passes through onInitDataUIComplete, so the UI's resultMethod is copied into
        // retryMethod before the caller's callback runs.
        getInitDataUIAsync(methods, (state, e) -> onInitDataUIComplete(callback, retryMethod, state, e));
    }

    /**
     * Start the UI flow to collect the input. The default getInitDataUIAsync calls this on a
     * separate thread.
     * One of base implementations (getInitDataUIAsync, getInitDataUI) shall be implemented.
     * By default getInitDataUIAsync delegates to getInitDataUI.
     * <p>
     * The default implementation throws UnsupportedOperationException.
     *
     * @param methods List of the registered Methods (instances) of the current type
     */
    public void getInitDataUI(List<AdaptiveMethod> methods) {
        throw new UnsupportedOperationException("Synchronous getInitDataUI is not implemented");
    }

    /**
     * Start the UI flow to collect the input. The default implementation runs getInitDataUI
     * on a new thread.
     * The callback should be invoked when the UI finishes.
     *
     * @param methods  List of the registered Methods (instances) of the current type
     * @param callback Receives the resulting state or an error
     */
    public void getInitDataUIAsync(List<AdaptiveMethod> methods, ICompletionCallback<OperationState> callback) {
        // The metrics instance is captured on the calling thread and installed again on the worker
        // thread, so the UI flow reports to the same Tabulator.
        var tabulator = Tabulator.getInstance();
        new Thread(() -> runInitDataUI(tabulator, methods, callback)).start();
    }

    /**
     * Collect Method data update input from the user. Blocks until getUpdateDataAsync completes.
     *
     * @param methodInstance Method (instance) with pending data update
     * @return The resulting state of the UI flow
     */
    @Override
    public OperationState getUpdateData(AdaptiveMethod methodInstance) {
        ResultContainer<OperationState> container = new ResultContainer<>();
        getUpdateDataAsync(methodInstance, container::set);
        return container.get().data;
    }

    /**
     * Asynchronous variant of getUpdateData. Invokes getUpdateDataUIAsync, which may be
     * implemented by the method.
     */
    @Override
    public void getUpdateDataAsync(AdaptiveMethod methodInstance,
                                   ICompletionCallback<OperationState> callback) {
        mOngoingMethod = methodInstance;
        getUpdateDataUIAsync(methodInstance, (state, e) -> onUpdateDataUIComplete(callback, methodInstance, state, e));
    }

    /**
     * Start the UI flow to collect the input. The default getUpdateDataUIAsync calls this on a
     * separate thread.
     * One of base implementations (getUpdateDataUIAsync, getUpdateDataUI) shall be implemented.
     * By default getUpdateDataUIAsync delegates to getUpdateDataUI.
     *
     * @param methodInstance Method (instance) with pending data update
     */
    public void getUpdateDataUI(AdaptiveMethod methodInstance) {
        throw new UnsupportedOperationException("Synchronous getUpdateDataUI is not implemented");
    }

    /**
     * Start the UI flow to collect the input. The default implementation runs getUpdateDataUI
     * on a new thread.
     * The callback should be invoked when the UI finishes.
     *
     * @param methodInstance Method (instance) with pending data update
     * @param callback       Receives the resulting state or an error
     */
    public void getUpdateDataUIAsync(AdaptiveMethod methodInstance, ICompletionCallback<OperationState> callback) {
        var tabulator = Tabulator.getInstance();
        new Thread(() -> runUpdateDataUI(tabulator, methodInstance, callback)).start();
    }

    /**
     * Runs on the worker thread. After getInitDataUI returns, it reports resultState, which stays
     * OP_CANCEL unless onUICompleted set it. Any exception, including the default
     * UnsupportedOperationException, is passed to the callback as the error.
     */
    public final void runInitDataUI(Tabulator tabulator, List<AdaptiveMethod> methods,
                                    ICompletionCallback<OperationState> callback) {
        Tabulator.setInstance(tabulator);
        try {
            getInitDataUI(methods);
            callback.onComplete(resultState, null);
        } catch (Exception e) {
            callback.onComplete(null, e);
        }
    }

    /**
     * On error, resultMethod is not copied back, and the error is forwarded with a null state.
     */
    public final void onInitDataUIComplete(ICompletionCallback<OperationState> callback,
                                           AdaptiveMethod retryMethod,
                                           OperationState state,
                                           Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }

        // The method chosen in the UI is written into the caller's retryMethod instance instead of
        // being returned separately.
        if (resultMethod != null) {
            retryMethod.copyFrom(resultMethod);
        }

        Logger.i(TAG, "getInitDataUIAsync completed with state: " + state);
        callback.onComplete(state, null);
    }

    /**
     * On error, methodInstance is left unchanged.
     */
    public final void onUpdateDataUIComplete(ICompletionCallback<OperationState> callback,
                                             AdaptiveMethod methodInstance,
                                             OperationState state,
                                             Throwable exception) {
        if (exception != null) {
            callback.onComplete(null, exception);
            return;
        }

        if (resultMethod != null) {
            // Only the data payload is copied. All other fields of methodInstance keep their
            // current values.
            methodInstance.data = resultMethod.data;
        }

        Logger.i(TAG, "getUpdateDataAsync completed with state: " + state);
        callback.onComplete(state, null);
    }

    public final void runUpdateDataUI(Tabulator tabulator, AdaptiveMethod methodInstance,
                                      ICompletionCallback<OperationState> callback) {
        Tabulator.setInstance(tabulator);
        try {
            getUpdateDataUI(methodInstance);
            callback.onComplete(resultState, null);
        } catch (Exception e) {
            callback.onComplete(null, e);
        }
    }

    /**
     * Invoked when UI is completed.
     *
     * @param method The method instance we exit from (auth or reg).
     * @param state  UI flow result state.
     */
    public void onUICompleted(AdaptiveMethod method, OperationState state) {
        // The state is always overwritten. A null method keeps the previously stored resultMethod.
        resultState = state;

        if (method != null) {
            resultMethod = method;
        }
    }
}
