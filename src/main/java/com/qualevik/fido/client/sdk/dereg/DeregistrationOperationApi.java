package com.qualevik.fido.client.sdk.dereg;

import com.qualevik.fido.client.sdk.core.IUafDeregistrationCallback;

/**
 * Deregisters the keys a UAF deregistration request names.
 */
public interface DeregistrationOperationApi {

    void deregister(String deregistrationRequest, IUafDeregistrationCallback deregistrationCallback);
}
