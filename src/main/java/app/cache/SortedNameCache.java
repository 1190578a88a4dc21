/*
 * Splits a "|"-separated value, passes each item through localize, sorts the localized strings in
 * natural order and stores them in a static Vector that getDataList returns directly. The stored
 * list changes only when at least one item comes out; the value "|" splits into no items and keeps
 * the old list. formatData always returns null.
 */
package app.cache;

import java.util.Collections;
import java.util.Vector;

import app.format.ValueFormatter;
import formatter.LocalizeHelper;

public class SortedNameCache implements ValueFormatter {

    private static final Vector<String> nameList = new Vector<>();

    public static void clear() {
        nameList.clear();
    }

    private static SortedNameCache instance;

    public static SortedNameCache getInstance() {
        if (instance == null) {
            instance = new SortedNameCache();
        }
        return instance;
    }

    public static Vector<String> getDataList() {
        return nameList;
    }

    /**
     * Delegates to LocalizeHelper, passing this instance and the optional flags unchanged.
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
        Vector<String> nameListTemp = new Vector<>();
        String[] items = reuterRcmd.split("\\|");
        for (String item : items) {
            nameListTemp.add(localize(item));
        }
        // The sort runs after localizing, so entries are ordered by their translated text, not by
        // the raw keys.
        Collections.sort(nameListTemp);
        if (!nameListTemp.isEmpty()) {
            nameList.clear();
            nameList.addAll(nameListTemp);
        }
        return null;
    }
}
