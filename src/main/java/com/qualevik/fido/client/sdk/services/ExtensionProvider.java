/*
 * Supplies extension entries for one operation request as a bundle.
 */
package com.qualevik.fido.client.sdk.services;

import android.os.Bundle;

import com.qualevik.fido.client.sdk.operation.OperationRequest;

public interface ExtensionProvider {
    Bundle provide(final OperationRequest request);
}
