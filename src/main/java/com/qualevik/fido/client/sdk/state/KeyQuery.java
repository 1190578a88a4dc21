/*
 * Reports and lists keys for an app ID, optionally limited to one AAID.
 */
package com.qualevik.fido.client.sdk.state;

public interface KeyQuery {
    public boolean hasKeys(String appId);
    public boolean hasKeysFor(String appId, String aaid);

    public Keys getKeys(String appId);
    public Keys getKeysFor(String appId, String aaid);
}
