/*
 * Gson adapter that builds SessionData from a JSON object, storing each non-null member as a
 * string under its own key.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Reads session data from a flat JSON object; values that are not strings keep their JSON text.
 */
public class SessionDataDeserializer implements JsonDeserializer<SessionData> {
    @Override
    public SessionData deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        // Arrays and primitives fail with JsonParseException instead of giving empty session data.
        if (!json.isJsonObject()) {
            throw new JsonParseException("sessionData is not an object");
        }
        SessionData data = new SessionData();
        for (Map.Entry<String, JsonElement> entry : json.getAsJsonObject().entrySet()) {
            JsonElement value = entry.getValue();
            // Null members are dropped, so a key whose value is null is absent afterwards.
            if (value.isJsonNull()) {
                continue;
            }
            // For example, {"sid":"abc","n":5,"o":{"a":1}} stores "abc", "5" and the text {"a":1}.
            data.put(entry.getKey(), value.isJsonPrimitive() ? value.getAsString() : value.toString());
        }
        return data;
    }
}
