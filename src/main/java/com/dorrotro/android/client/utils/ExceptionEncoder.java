package com.dorrotro.android.client.utils;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

/**
 * Writes an exception into the additional data of a result, so that the server and the app's
 * error report see what went wrong: the exception's class and message, then each cause's.
 */
public final class ExceptionEncoder {

    public static final String EXCEPTION_KEY = "exception";

    private ExceptionEncoder() {
    }

    /**
     * Adds the exception to the additional data (made when null) and returns that data.
     */
    public static JsonObject addExceptionExtension(JsonObject additionalData, Throwable exception) {
        JsonObject data = additionalData != null ? additionalData : new JsonObject();
        if (exception != null) {
            data.add(EXCEPTION_KEY, encode(exception));
        }
        return data;
    }

    /** The exception as an ASM response extension (id "exception", data the encoded cause chain). */
    public static com.dorrotro.android.client.asm.api.uaf.json.Extension createExceptionExtension(Throwable exception) {
        return new com.dorrotro.android.client.asm.api.uaf.json.Extension(EXCEPTION_KEY, encode(exception).toString(), false);
    }

    private static JsonArray encode(Throwable exception) {
        JsonArray chain = new JsonArray();
        for (Throwable t = exception; t != null && chain.size() < 8; t = t.getCause() == t ? null : t.getCause()) {
            JsonObject entry = new JsonObject();
            entry.addProperty("class", t.getClass().getName());
            if (t.getMessage() != null) {
                entry.addProperty("message", t.getMessage());
            }
            chain.add(entry);
        }
        return chain;
    }
}
