package com.qualevik.fido.client.sdk.manager;

import com.qualevik.fido.client.sdk.core.Error;
import com.qualevik.fido.client.sdk.uaf.UafSender;

/**
 * Finds the authenticators of other apps (FIDO clients or ASMs) and registers their managers.
 */
public interface DiscoveryTask {

    int getType();

    void start(UafSender sender, DiscoveryCallback callback);

    /** The answer to the intent last sent through the sender. */
    void onResponse(String response, Error error);
}
