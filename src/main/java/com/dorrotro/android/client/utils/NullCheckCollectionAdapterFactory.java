/*
 * Adds a null-element check to every collection Gson reads. The factory only wraps collection
 * types and leaves the rest to other factories. It uses the next adapter to do the real work, then
 * checks the result.
 */
package com.dorrotro.android.client.utils;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.TypeAdapter;
import com.google.gson.TypeAdapterFactory;
import com.google.gson.reflect.TypeToken;
import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;

import java.io.IOException;
import java.util.Collection;

/**
 * Refuses collections with null elements when reading, so a message such as ["a", null] fails to
 * parse instead of yielding a list with a hole in it.
 */
public class NullCheckCollectionAdapterFactory implements TypeAdapterFactory {

    @Override
    public <T> TypeAdapter<T> create(Gson gson, TypeToken<T> type) {
        if (!Collection.class.isAssignableFrom(type.getRawType())) {
            // Returning null makes Gson try the next factory for types that aren't collections.
            return null;
        }
        // Skips this factory when looking for the adapter, so the wrapper does not wrap itself and
        // recurse forever.
        final TypeAdapter<T> delegate = gson.getDelegateAdapter(this, type);
        return new TypeAdapter<T>() {
            @Override
            public void write(JsonWriter out, T value) throws IOException {
                // Writing is unchanged; the check is only applied when reading.
                delegate.write(out, value);
            }

            @Override
            public T read(JsonReader in) throws IOException {
                T value = delegate.read(in);
                // A JSON null for the whole collection is still allowed through; only null
                // elements inside it fail.
                if (value != null) {
                    for (Object element : (Collection<?>) value) {
                        if (element == null) {
                            throw new JsonParseException("Null element in " + type);
                        }
                    }
                }
                return value;
            }
        };
    }
}
