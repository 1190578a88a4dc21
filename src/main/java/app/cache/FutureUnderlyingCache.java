/*
 * Builds a static reverse map from each listed code to the underlying code of its group, parsed
 * from $-separated groups of the form underlying:code|code. getFutureUnderlying answers lookups
 * from that map. A load replaces the whole map only when it produced at least one entry.
 */
package app.cache;

import android.text.TextUtils;

import app.format.ValueFormatter;

import java.util.HashMap;

public class FutureUnderlyingCache implements ValueFormatter {
    private static final HashMap<String, String> underlyingMap = new HashMap<>();
    private static FutureUnderlyingCache instance = null;

    public static void clear() {
        underlyingMap.clear();
    }

    public static String getFutureUnderlying(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return null;
        }
        return underlyingMap.get(code);
    }

    public static FutureUnderlyingCache getInstance() {
        if (instance == null) {
            instance = new FutureUnderlyingCache();
        }
        return instance;
    }

    public static boolean isValidCache() {
        return !underlyingMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String field, Object data) {
        if (data == null) return null;
        String text = data.toString();
        if (text.trim().isEmpty()) return null;

        HashMap<String, String> localUnderlyingMap = new HashMap<>();
        for (String group : text.split("\\$")) {
            String underlyingCode = group.split(":")[0];
            // "HSI:F1|F2$HHI:F3" maps F1 and F2 to HSI and F3 to HHI, and a code listed in two
            // groups keeps the later group. A group with nothing after its colon throws, which
            // leaves the shared map untouched.
            String[] items = group.split(":")[1].split("\\|");
            for (String code : items) {
                localUnderlyingMap.put(code, underlyingCode);
            }
        }
        if (!localUnderlyingMap.isEmpty()) {
            underlyingMap.clear();
            underlyingMap.putAll(localUnderlyingMap);
        }
        return null;
    }
}
