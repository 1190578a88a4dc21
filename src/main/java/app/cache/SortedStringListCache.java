/*
 * Splits a "|"-separated value into items, localizes each via LocalizeHelper and keeps the
 * natural-order sorted result in a static Vector returned live by getDataList. The live list is
 * cleared and refilled only when at least one item was produced; "|" alone yields none and changes
 * nothing. formatData always returns null.
 */
package app.cache;

import java.util.Collections;
import java.util.Vector;

import app.format.ValueFormatter;
import formatter.LocalizeHelper;

public class SortedStringListCache implements ValueFormatter {

    private static final Vector<String> dataList = new Vector<>();

    public static void clear() {
        dataList.clear();
    }

    private static SortedStringListCache instance;

    public static SortedStringListCache getInstance() {
        if (instance == null) {
            instance = new SortedStringListCache();
        }
        return instance;
    }

    public static Vector<String> getDataList() {
        return dataList;
    }

    /**
     * Forwards this instance, the key and the optional flags to LocalizeHelper.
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
        // Entries are sorted by their localized form, not by the incoming keys.
        Collections.sort(cachedMarket);
        if (!cachedMarket.isEmpty()) {
            dataList.clear();
            dataList.addAll(cachedMarket);
        }
        return null;
    }
}
