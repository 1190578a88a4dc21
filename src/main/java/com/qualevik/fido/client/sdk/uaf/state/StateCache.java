package com.qualevik.fido.client.sdk.uaf.state;

import java.util.HashMap;
import java.util.Map;

/**
 * State that the steps of the operation in progress hand on to each other, by name. An operation
 * clears it before it starts.
 */
public final class StateCache {

    private static final StateCache INSTANCE = new StateCache();

    private final Map<String, Object> values = new HashMap<String, Object>();

    private StateCache() {
    }

    public static StateCache getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        values.clear();
    }
}
