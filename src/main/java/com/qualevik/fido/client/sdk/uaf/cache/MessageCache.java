package com.qualevik.fido.client.sdk.uaf.cache;

import java.util.HashMap;
import java.util.Map;

/**
 * The UAF messages of the operation in progress, by name. An operation clears it before it starts.
 */
public final class MessageCache {

    private static final MessageCache INSTANCE = new MessageCache();

    private final Map<String, String> messages = new HashMap<String, String>();

    private MessageCache() {
    }

    public static MessageCache getInstance() {
        return INSTANCE;
    }

    public synchronized void clear() {
        messages.clear();
    }
}
