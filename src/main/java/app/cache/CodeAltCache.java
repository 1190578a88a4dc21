/*
 * Loads a static map from #-separated records whose pipe-separated fields give a code in field 0
 * and its paired code in field 2. getCode resolves a code in either direction through that map.
 * formatData swaps the new map in only when at least one record had four or more fields; otherwise
 * the previous contents stay. All instances and static methods share the one map.
 */
package app.cache;

import app.format.ValueFormatter;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

public class CodeAltCache implements ValueFormatter {
    private static final Map<String, String> codeMap = new HashMap<>();
    private static CodeAltCache instance = null;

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
            // Unlike the matching method in AhCache, the reverse search here is case-sensitive.
            // When several keys share the value, the key returned depends on HashMap iteration
            // order.
            for (Map.Entry<String, String> entry : map.entrySet()) {
                if (entry.getValue().equals(code)) {
                    return entry.getKey();
                }
            }
            return null;
        }
        return null;
    }

    public static CodeAltCache getInstance() {
        if (instance == null) {
            instance = new CodeAltCache();
        }
        return instance;
    }

    /**
     * Iterates the live map, so a load during iteration makes the iterator throw
     * ConcurrentModificationException.
     */
    public static Iterator<Map.Entry<String, String>> getIterator() {
        return codeMap.entrySet().iterator();
    }

    public static boolean isValidCache() {
        return !codeMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        String valueStr = value.toString();
        if (valueStr.trim().isEmpty()) {
            return null;
        }

        Map<String, String> localCodeMap = new HashMap<>();
        for (String record : valueStr.split("#")) {
            String[] fields = record.split("\\|");
            // Records with fewer than four fields are skipped, though only fields 0 and 2 are
            // read. For "A|x|B|y#C|z" only A to B is stored.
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
