/*
 * Keeps a static list of codes parsed from a pipe-separated string given to formatData, and
 * answers membership checks against it. Every instance and static method shares that one list, and
 * each load that yields at least one item replaces it whole.
 */
package app.cache;

import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AdrCache implements ValueFormatter {
    /**
     * Shared by every instance and by the static methods; replaced in full on each load that
     * yields items.
     */
    private static final ArrayList<String> dataList = new ArrayList<>();
    private static AdrCache instance = null;

    public static void clear() {
        dataList.clear();
    }

    public static List<String> getDataList() {
        return dataList;
    }

    /**
     * Creates the single instance on the first call and returns that same object afterwards.
     */
    public static AdrCache getInstance() {
        if (instance == null) {
            instance = new AdrCache();
        }
        return instance;
    }

    public static boolean hasAdr(String code) {
        if (dataList.isEmpty()) {
            return false;
        }
        return dataList.contains(code);
    }

    public static boolean isValidCache() {
        return !dataList.isEmpty();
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
        // For example "A|B|C" gives three codes, and "A|B|" gives two because split drops trailing
        // empty strings. A value made only of pipes gives an empty array, which the length check
        // skips, so the old list is kept. Only the blank check trims, so items keep any
        // surrounding spaces.
        String[] strArr = value.split("\\|");
        if (strArr.length > 0) {
            dataList.clear();
            dataList.addAll(Arrays.asList(strArr));
        }
        return null;
    }
}
