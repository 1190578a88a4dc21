/*
 * Builds a static map from #-separated records, pairing the code in pipe-separated field 0 with
 * the value in field 2. getCode answers lookups both ways through it. A load replaces the map only
 * if at least one record had four or more fields, so blank or unusable input keeps the earlier
 * map. Every instance and static method reads the same map.
 */
package app.cache;

import app.format.ValueFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CodeNameCache implements ValueFormatter {
    private static final Map<String, String> codeMap = new HashMap<>();
    private static CodeNameCache instance = null;

    public static void clear() {
        codeMap.clear();
    }

    // Looks the code up as a key first, then as a value (returning its key)
    public static String getCode(String code) {
        if (code == null || code.isEmpty()) {
            return null;
        }
        Map<String, String> map = codeMap;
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
            // Exact, case-sensitive value match. When values repeat, the first key in HashMap
            // iteration order is returned.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue().equals(code)) {
                    return entry.getKey();
                }
            }
            return null;
        }
        return null;
    }

    public static CodeNameCache getInstance() {
        if (instance == null) {
            instance = new CodeNameCache();
        }
        return instance;
    }

    /**
     * The iterator walks the live map, so a load during iteration makes it throw
     * ConcurrentModificationException.
     */
    public static Iterator<Map.Entry<String, String>> getIterator() {
        return codeMap.entrySet().iterator();
    }

    public static boolean isValidCache() {
        return !codeMap.isEmpty();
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

        Map<String, String> localCodeMap = new HashMap<>();
        for (String record : value.split("#")) {
            String[] fields = record.split("\\|");
            // "K1|a|V1|b" stores K1 to V1. "K|a|V|" is skipped, because split drops the trailing
            // empty field and leaves three.
            if (fields.length >= 4) {
                localCodeMap.put(fields[0], fields[2]);
            }
        }
        if (!localCodeMap.isEmpty()) {
            codeMap.clear();
            codeMap.putAll(localCodeMap);
        }
        return null;
    }
}
