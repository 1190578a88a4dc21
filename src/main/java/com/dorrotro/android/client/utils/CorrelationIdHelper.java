package com.dorrotro.android.client.utils;

import java.util.Map;
import java.util.UUID;

/**
 * The correlation id that ties together the requests and failure reports of one flow.
 */
public final class CorrelationIdHelper {

    /** Key of an id the app gives in the operation's extras. */
    public static final String KEY_CORRELATION_ID = "correlationId";

    private CorrelationIdHelper() {
    }

    /**
     * The id given in the extras, or a new random one.
     */
    public static String generateCorrelationId(Map<String, String> extras) {
        if (extras != null) {
            String given = extras.get(KEY_CORRELATION_ID);
            if (given != null && !given.isEmpty()) {
                return given;
            }
        }
        return UUID.randomUUID().toString();
    }
}
