/*
 * Holds a Gson JsonObject given at construction and returns the same reference unchanged.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.JsonObject;

public class SafeJsonObject {
    private JsonObject jsonObject;

    public SafeJsonObject(JsonObject jsonObject) {
        this.jsonObject = jsonObject;
    }

    public JsonObject getJsonObject() {
        return jsonObject;
    }
}
