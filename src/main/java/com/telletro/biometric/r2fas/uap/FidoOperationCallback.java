package com.telletro.biometric.r2fas.uap;

/**
 * Result of a {@link FidoOperation}: exactly one of the two methods is called.
 */
public interface FidoOperationCallback<T> {
    void operationDone(T result);

    void operationException(FidoOperationException e);
}
