/*
 * Declares a processor that transforms extension arrays, handles an operation request with errors
 * sent to a callback, and attaches results to a response.
 */
package com.qualevik.fido.client.sdk.services;

import com.qualevik.fido.client.sdk.operation.OperationRequest;
import com.qualevik.fido.client.sdk.common.OperationResponse;
import com.qualevik.fido.client.sdk.model.Extension;

public interface ExtensionProcessor {
    Extension[] processExtensions(Extension[] input);
    void process(OperationRequest request, ErrorCallback callback);
    void attach(OperationResponse response);
}
