/*
 * Keeps a static map from one code to a paired code, loaded from comma-separated pairs joined by
 * pipes, and resolves lookups in either direction. formatData builds the new pairs in a local map
 * and swaps them into the shared map only when at least one pair was parsed. A blank value or a
 * failed parse therefore leaves the earlier contents in place. Every static query reads that
 * shared map, and isValidCache reports whether it holds any pairs.
 */
package app.cache;

import android.text.TextUtils;

import app.format.ValueFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class AhCache implements ValueFormatter {
    private static final Map<String, String> aShareMap = new HashMap<>();
    private static AhCache instance = null;

    public static void clear() {
        aShareMap.clear();
    }

    /**
     * Returns the value mapped to the code, or null when the code is empty or is not a key.
     */
    public static String getAShareCode(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return null;
        }
        return aShareMap.get(code);
    }

    // Looks the code up as a key first, then as a value (returning its key)
    public static String getCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        Map<String, String> map = aShareMap;
        if (map.isEmpty()) {
            return null;
        }
        if (!map.containsKey(code) && !map.containsValue(code)) {
            return null;
        }
        if (map.containsKey(code)) {
            return map.get(code);
        }
        if (map.containsValue(code)) {
            // The containsValue guard above is case-sensitive, so this loop only runs when an
            // exact match exists, but it compares ignoring case. It returns the first match in
            // HashMap iteration order, so with repeated values the key returned is not fixed.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue().equalsIgnoreCase(code)) {
                    return entry.getKey();
                }
            }
            return null;
        }
        return null;
    }

    public static AhCache getInstance() {
        if (instance == null) {
            instance = new AhCache();
        }
        return instance;
    }

    /**
     * Iterates the live shared map, so a formatData load during iteration makes the iterator throw
     * ConcurrentModificationException.
     */
    public static Iterator<Map.Entry<String, String>> getIterator() {
        return aShareMap.entrySet().iterator();
    }

    /**
     * True only when the code is a key; unlike getCode, values are not checked.
     */
    public static boolean isAhCode(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return false;
        }
        Map<String, String> map = aShareMap;
        if (map.isEmpty()) {
            return false;
        }
        return map.containsKey(code);
    }

    public static boolean isValidCache() {
        return !aShareMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String field, Object data) {
        if (data == null) {
            return null;
        }
        String value = data.toString();
        if (value.trim().isEmpty()) {
            return null;
        }
        Map<String, String> localMap = new HashMap<>();
        for (String itemStr : value.split("\\|")) {
            // Each item needs a comma, otherwise index 1 throws and the shared map stays
            // unchanged. For "X,Y|Z,W" the map gets X to Y and Z to W, text after a second comma
            // is ignored, and a repeated key keeps the later value.
            String mapKey = itemStr.split(",")[0];
            String val = itemStr.split(",")[1];
            localMap.put(mapKey, val);
        }
        if (!localMap.isEmpty()) {
            aShareMap.clear();
            aShareMap.putAll(localMap);
        }
        return null;
    }
}
