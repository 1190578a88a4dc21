/*
 * Turns a "|"-separated value into a sorted list of localized strings held in a static Vector,
 * which getDataList exposes without copying. Each item is localized through LocalizeHelper before
 * the natural-order sort. The list is replaced only when the result is non-empty, so
 * separator-only input such as "||" leaves it untouched. formatData always returns null.
 */
package app.cache;

import java.util.Collections;
import java.util.Vector;

import app.format.ValueFormatter;
import formatter.LocalizeHelper;

public class SortedStringCache implements ValueFormatter {

    private static final Vector<String> dataList = new Vector<>();

    public static void clear() {
        dataList.clear();
    }

    private static SortedStringCache instance;

    public static SortedStringCache getInstance() {
        if (instance == null) {
            instance = new SortedStringCache();
        }
        return instance;
    }

    public static Vector<String> getDataList() {
        return dataList;
    }

    /**
     * Hands this instance, the key and any flags to LocalizeHelper and returns its result.
     */
    public String localize(String key, boolean... server) {
        return LocalizeHelper.localize(this, key, server);
    }

    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String reuterRcmd = value.toString();
        if (reuterRcmd.trim().isEmpty()) {
            return null;
        }
        Vector<String> cachedMarket = new Vector<>();
        String[] items = reuterRcmd.split("\\|");
        for (String item : items) {
            cachedMarket.add(localize(item));
        }
        // Sorting follows localization, so the order reflects the translated strings.
        Collections.sort(cachedMarket);
        if (!cachedMarket.isEmpty()) {
            dataList.clear();
            dataList.addAll(cachedMarket);
        }
        return null;
    }
}
