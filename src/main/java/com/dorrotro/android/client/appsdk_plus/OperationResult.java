/*
 * Snapshot of one operation outcome: the success flag, the operation type, the operation data, the
 * exception, the request map and a message, all set once in the constructor.
 */
package com.dorrotro.android.client.appsdk_plus;

import java.util.HashMap;

/**
 * One operation result as the LiveData of {@link OperationResultObserver} carries it.
 */
public class OperationResult {
    public final boolean isSucceeded;
    public final OperationResultListener.ListenerOperationType type;
    public final IOperationResultListener.OperationData data;
    public final RuntimeException exception;
    /**
     * The final fields fix the references only; whoever else holds this map can still change it.
     */
    public final HashMap<String, String> requestMap;
    public final String message;

    public OperationResult(boolean isSucceeded, OperationResultListener.ListenerOperationType type,
                           IOperationResultListener.OperationData data, RuntimeException exception,
                           HashMap<String, String> requestMap, String message) {
        this.isSucceeded = isSucceeded;
        this.type = type;
        this.data = data;
        this.exception = exception;
        this.requestMap = requestMap;
        this.message = message;
    }
}
