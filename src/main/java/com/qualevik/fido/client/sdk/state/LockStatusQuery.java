/*
 * Reports the lock status for a facet ID and persists key state from three strings.
 */
package com.qualevik.fido.client.sdk.state;

import com.qualevik.fido.client.sdk.core.IFidoSdk;

public interface LockStatusQuery {
    IFidoSdk.LockStatus getLockStatus(String facetId);
    void persistKeyState(String modalities, String typeKey, String path);
}
