/*
 * Gson deserializer that turns a JSON string value into a Date, parsing it against one shared
 * pattern of date, time with milliseconds and a numeric zone offset.
 */
package com.telletro.biometric.r2fas.uap.util;

import androidx.annotation.Keep;

import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

@Keep
public class DateAdapter implements JsonDeserializer<Date> {

    private static final SimpleDateFormat _dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ");

    @Override
    public Date deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context)
            throws JsonParseException {
        String dateString = json.getAsJsonPrimitive().getAsString();
        // Removes any double quotes left inside the value before parsing.
        dateString = dateString.replaceAll("\"", "");
        try {
            // SimpleDateFormat is not thread-safe, so the one shared instance is locked for each
            // parse.
            synchronized (_dateFormat) {
                return _dateFormat.parse(dateString);
            }
        } catch (ParseException e) {
            // Parse failures surface to Gson as its own exception type.
            throw new JsonParseException(e);
        }
    }
}
