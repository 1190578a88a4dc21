/*
 * Holds a static map loaded from #-separated records whose first two pipe-separated fields are a
 * key and its paired code, and resolves between them. getCode reads key to value, getIndexCode
 * searches value to key, and isIndex tests whether a code is among the values. A load replaces the
 * map only when at least one record had three or more fields.
 */
package app.cache;

import android.text.TextUtils;

import app.format.ValueFormatter;

import java.util.HashMap;
import java.util.Map;

public class IndexCache implements ValueFormatter {
    private static final Map<String, String> codeMap = new HashMap<>();
    private static IndexCache instance = null;

    public static void clear() {
        codeMap.clear();
    }

    /**
     * Forward lookup only; unlike the getCode methods in the other caches, values are not
     * searched.
     */
    public static String getCode(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return null;
        }
        return codeMap.get(code);
    }

    /**
     * A linear, case-insensitive scan. With repeated values, the key returned depends on HashMap
     * iteration order.
     */
    public static String getIndexCode(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return null;
        }
        for (Map.Entry<String, String> entry : codeMap.entrySet()) {
            if (entry.getValue().equalsIgnoreCase(code)) {
                return entry.getKey();
            }
        }
        return null;
    }

    public static IndexCache getInstance() {
        if (instance == null) {
            instance = new IndexCache();
        }
        return instance;
    }

    /**
     * Compares values with exact case, so a code that getIndexCode finds by ignoring case can
     * still be reported false here.
     */
    public static boolean isIndex(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return false;
        }
        return codeMap.containsValue(code);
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
        for (String itemStr : value.split("#")) {
            String[] strArr = itemStr.split("\\|");
            // Three fields are required though only two are read: "K|V|x" stores K to V, and "K|V"
            // is skipped.
            if (strArr.length >= 3) {
                localCodeMap.put(strArr[0], strArr[1]);
            }
        }
        if (!localCodeMap.isEmpty()) {
            codeMap.clear();
            codeMap.putAll(localCodeMap);
        }
        return null;
    }
}
