package com.qualevik.fido.client.sdk.session;

import com.qualevik.fido.client.sdk.uaf.cache.MessageCache;
import com.qualevik.fido.client.sdk.uaf.state.StateCache;

/**
 * Drops what the operation in progress keeps between its steps (its messages and state).
 */
public class SessionCleaner {

    private SessionCleaner() {
    }

    public static void clean() {
        MessageCache.getInstance().clear();
        StateCache.getInstance().clear();
    }
}
