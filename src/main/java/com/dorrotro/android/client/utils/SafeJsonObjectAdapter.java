/*
 * Gson adapter pair for SafeJsonObject: reading accepts only a JSON object and wraps it, and
 * writing hands back the wrapped object itself, so the value passes through Gson unchanged.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonNull;
import com.google.gson.JsonParseException;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;

/**
 * Reads and writes a {@link SafeJsonObject} as the JSON object it wraps; anything other than an
 * object is refused.
 */
public class SafeJsonObjectAdapter implements JsonSerializer<SafeJsonObject>, JsonDeserializer<SafeJsonObject> {

    @Override
    public SafeJsonObject deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Arrays, primitives and JSON null elements that reach this method are refused, and the
        // message carries the element's text.
        if (json == null || !json.isJsonObject()) {
            throw new JsonParseException(json + " is not a JSON object");
        }
        return new SafeJsonObject(json.getAsJsonObject());
    }

    @Override
    public JsonElement serialize(SafeJsonObject src, Type typeOfSrc, JsonSerializationContext context) {
        // A null wrapper and a wrapper holding no object are both written as JSON null, so writing
        // never fails on them.
        return src == null || src.getJsonObject() == null ? JsonNull.INSTANCE : src.getJsonObject();
    }
}
