/*
 * Failure here arrives as a bare int code and message, not as an Error object.
 */
package com.qualevik.fido.client.sdk.core;

import com.qualevik.fido.client.sdk.model.DiscoveryData;

/**
 * Result of {@link IFidoSdk#discover}.
 */
public interface IUafDiscoverCallback {
    void onUafDiscoverComplete(DiscoveryData discoveryData);

    void onUafDiscoverFailed(int code, String message);
}
