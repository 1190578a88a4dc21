/*
 * Gson adapter that writes SessionData as one flat JSON object, with a string property for each
 * map entry.
 */
package com.dorrotro.android.client.appsdk_plus;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;

import java.lang.reflect.Type;
import java.util.Map;

/**
 * Writes session data as a flat JSON object of its values.
 */
public class SessionDataSerializer implements JsonSerializer<SessionData> {
    @Override
    public JsonElement serialize(SessionData src, Type typeOfSrc, JsonSerializationContext context) {
        JsonObject json = new JsonObject();
        for (Map.Entry<String, String> entry : src.getMap().entrySet()) {
            // Every value is written as a JSON string, so a nested object that was read in as text
            // comes back out as a quoted string, not as an object.
            json.addProperty(entry.getKey(), entry.getValue());
        }
        return json;
    }
}
