/*
 * Takes an operation request and a callback that receives its result or its error.
 */
package com.qualevik.fido.client.sdk.services;

import com.qualevik.fido.client.sdk.operation.OperationRequest;

public interface AsyncRequestHandler {
    void handle(final OperationRequest request, final ResultCallback callback);
}
