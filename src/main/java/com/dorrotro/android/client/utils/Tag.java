/*
 * Parses a tag string of "NAME:value;" pairs into a map keyed by JsonWrapper.Key, which getValue
 * reads.
 */
package com.dorrotro.android.client.utils;

import java.util.HashMap;

public class Tag {
    public final HashMap<JsonWrapper.Key, String> tags = new HashMap<>();

    public Tag(String tag) {
        if (tag != null)
            for (JsonWrapper.Key key : JsonWrapper.Key.values()) {
                if (tag.contains(key.name())) {
                    try {
                        // For key K and tag "a;K:abc;b", splitting on "K:" and then on ";" yields
                        // "abc"; a name present without the colon leaves no second part, which is
                        // caught and logged.
                        tags.put(key, tag.split(key.name() + ":")[1].split(";")[0]);
                    } catch (IndexOutOfBoundsException exception) {
                        Logger.e("Tag", "Tag parsing error: Unable to parse view tag.", exception);
                    }
                }
            }
    }

    public String getValue(JsonWrapper.Key key) {
        return tags.get(key);
    }
}
