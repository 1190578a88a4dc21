/*
 * Turns an operation response into a Bundle of status information, or null.
 */
package com.qualevik.fido.client.sdk.state;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.common.OperationResponse;

public interface StatusProvider {
    public Bundle getStatusBundle(OperationResponse response);
}
