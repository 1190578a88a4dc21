/*
 * A single-method callback that receives the exception when an operation fails.
 */
package com.qualevik.fido.client.sdk.services;

public interface ErrorCallback {
    void onError(Exception e);
}
