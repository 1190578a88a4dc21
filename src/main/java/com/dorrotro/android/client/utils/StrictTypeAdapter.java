/*
 * Builds Gson configurations that refuse to convert JSON values from one type to another. Each
 * nested serializer pairs a strict deserialize check with a plain JsonPrimitive serialize.
 * typeSafeGsonBuilder registers each one for both the primitive and the boxed class, plus a
 * factory that sends JsonArray to a hand-written streaming adapter. GsonBuilder() adds
 * NullCheckCollectionAdapterFactory on top of that builder. Because builders rather than Gson
 * instances are returned, callers can add more adapters before calling create(); a value of the
 * wrong JSON kind then fails with JsonParseException instead of being converted.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.google.gson.JsonSerializationContext;
import com.google.gson.JsonSerializer;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonToken;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.lang.reflect.Type;

/**
 * Utility Methods to extend GSON type handling
 */
public class StrictTypeAdapter {
    public static class JsonBooleanSerializer implements JsonSerializer<Boolean>, JsonDeserializer<Boolean> {
        private JsonBooleanSerializer() {
        }

        @Override
        public Boolean deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Accepts only a JSON boolean literal; a string such as "true" or a number such as 1
            // fails the isBoolean check and is rejected.
            if (!jsonElement.isJsonPrimitive() || !jsonElement.getAsJsonPrimitive().isBoolean()) {
                throw new JsonParseException(jsonElement + " is not a boolean value");
            }
            return jsonElement.getAsBoolean();
        }

        @Override
        public JsonElement serialize(Boolean jsonBoolean, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(jsonBoolean);
        }
    }

    public static class JsonIntegerSerializer implements JsonSerializer<Integer>, JsonDeserializer<Integer> {
        private JsonIntegerSerializer() {
        }

        @Override
        public Integer deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
            // The value is read as a long and range-checked before narrowing, so 3000000000 (above
            // 2147483647) throws instead of wrapping to a negative int; a string primitive such as
            // "5" fails isNumber.
            if (!primitive.isNumber() || primitive.getAsLong() > Integer.MAX_VALUE || primitive.getAsLong() < Integer.MIN_VALUE) {
                throw new JsonParseException(jsonElement + " is not a valid integer value");
            }
            return primitive.getAsInt();
        }

        @Override
        public JsonElement serialize(Integer integer, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(integer);
        }
    }

    public static class JsonShortSerializer implements JsonSerializer<Short>, JsonDeserializer<Short> {
        private JsonShortSerializer() {
        }

        @Override
        public Short deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
            // Same pattern with short bounds: 40000 exceeds 32767 and is rejected, while -32768
            // passes.
            if (!primitive.isNumber() || primitive.getAsLong() > Short.MAX_VALUE || primitive.getAsLong() < Short.MIN_VALUE) {
                throw new JsonParseException(jsonElement + " is not a valid short value");
            }
            return primitive.getAsShort();
        }

        @Override
        public JsonElement serialize(Short shortString, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(shortString);
        }
    }

    public static class JsonLongSerializer implements JsonSerializer<Long>, JsonDeserializer<Long> {
        private JsonLongSerializer() {
        }

        @Override
        public Long deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            JsonPrimitive primitive = jsonElement.getAsJsonPrimitive();
            // Only the kind is checked here, since no narrower range applies; a string primitive
            // such as "12" is rejected.
            if (!primitive.isNumber()) {
                throw new JsonParseException(jsonElement + " is not a valid long value");
            }
            primitive.getAsLong();
            return primitive.getAsLong();
        }

        @Override
        public JsonElement serialize(Long jsonLong, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(jsonLong);
        }
    }

    public static class JsonStringSerializer implements JsonSerializer<String>, JsonDeserializer<String> {
        private JsonStringSerializer() {
        }

        @Override
        public String deserialize(JsonElement jsonElement, Type type, JsonDeserializationContext jsonDeserializationContext) throws JsonParseException {
            // Numbers, booleans, arrays and objects are all rejected, so 42 cannot silently become
            // "42".
            if (!jsonElement.isJsonPrimitive() || !jsonElement.getAsJsonPrimitive().isString()) {
                throw new JsonParseException(jsonElement + " is not a valid String value");
            }
            return jsonElement.getAsString();
        }

        @Override
        public JsonElement serialize(String jsonString, Type type, JsonSerializationContext jsonSerializationContext) {
            return new JsonPrimitive(jsonString);
        }
    }

    /**
     * Provides a strict adapter for JsonArray values.
     */
    public static class JsonArrayTypeAdapterFactory implements TypeAdapterFactory {
        private JsonArrayTypeAdapterFactory() {
        }

        @Override
        public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
            // Handles only JsonArray; returning null for every other type tells Gson this factory
            // does not apply, so those types fall through to the next factory.
            if (type.getRawType() == JsonArray.class) {
                @SuppressWarnings("unchecked")
                TypeAdapter<T> adapter = (TypeAdapter<T>) new JsonArrayAdapter();
                return adapter;
            }
            return null;
        }
    }

    public static class JsonArrayAdapter extends TypeAdapter<JsonArray> {
        private JsonArrayAdapter() {
        }

        @Override
        public JsonArray read(JsonReader reader) throws IOException {
            // Anything that does not open an array, such as an object, a string or a JSON null,
            // fails here instead of being wrapped or converted.
            if (reader.peek() != JsonToken.BEGIN_ARRAY) {
                throw new JsonParseException("Expected JsonArray but found " + reader.peek());
            }

            JsonArray array = new JsonArray();
            reader.beginArray();

            while (reader.hasNext()) {
                // Each element, including nested arrays and objects, is read as a whole tree from
                // the same stream. This leaves the reader at the next element or at the closing
                // bracket that endArray consumes.
                JsonElement element = JsonParser.parseReader(reader);
                array.add(element);
            }

            reader.endArray();
            return array;
        }

        @Override
        public void write(JsonWriter writer, JsonArray value) throws IOException {
            if (value == null) {
                writer.nullValue();
                return;
            }
            writer.beginArray();

            for (JsonElement element : value) {
                // Writes each element's serialized JSON text as a raw value, so nested structures
                // are emitted as they are without going through other adapters.
                writer.jsonValue(element.toString());
            }

            writer.endArray();
        }
    }

    /**
     * Returns a new builder on each call, so registrations made by one caller do not affect
     * another. Primitive and boxed classes are registered separately because Gson looks up
     * int.class and Integer.class as distinct types.
     */
    public static GsonBuilder typeSafeGsonBuilder() {
        GsonBuilder gsonBuilder = new GsonBuilder();

        // Override primitive type handling so that values must have the expected JSON type.

        gsonBuilder.registerTypeAdapter(boolean.class, new JsonBooleanSerializer());
        gsonBuilder.registerTypeAdapter(Boolean.class, new JsonBooleanSerializer());

        gsonBuilder.registerTypeAdapter(int.class, new JsonIntegerSerializer());
        gsonBuilder.registerTypeAdapter(Integer.class, new JsonIntegerSerializer());

        gsonBuilder.registerTypeAdapter(short.class, new JsonShortSerializer());
        gsonBuilder.registerTypeAdapter(Short.class, new JsonShortSerializer());

        gsonBuilder.registerTypeAdapter(long.class, new JsonLongSerializer());
        gsonBuilder.registerTypeAdapter(Long.class, new JsonLongSerializer());

        // String has no primitive counterpart, so one registration covers it.
        gsonBuilder.registerTypeAdapter(String.class, new JsonStringSerializer());

        gsonBuilder.registerTypeAdapterFactory(new JsonArrayTypeAdapterFactory());

        return gsonBuilder;
    }

    /**
     * Type safe GsonBuilder that also registers the NullCheckCollectionAdapterFactory.
     *
     * @return GsonBuilder instance
     */
    public static GsonBuilder GsonBuilder() {
        // Chains onto the builder returned by typeSafeGsonBuilder, so the result carries every
        // strict handler plus the collection factory.
        return typeSafeGsonBuilder().registerTypeAdapterFactory(new NullCheckCollectionAdapterFactory());
    }
}
