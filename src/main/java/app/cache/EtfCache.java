/*
 * Keeps a static list of codes parsed from a pipe-separated string, and isETF checks membership
 * against it. The list is replaced whole on each load whose split yields at least one item.
 */
package app.cache;

import android.text.TextUtils;

import logging.Logger;
import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class EtfCache implements ValueFormatter {
    private static final ArrayList<String> etfList = new ArrayList<>();
    private static EtfCache instance = null;

    public static void clear() {
        etfList.clear();
    }

    public static EtfCache getInstance() {
        if (instance == null) {
            instance = new EtfCache();
        }
        return instance;
    }

    /**
     * Linear, exact, case-sensitive search of the list.
     */
    public static boolean isETF(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return false;
        }
        return etfList.contains(code);
    }

    public static boolean isValidCache() {
        return !etfList.isEmpty();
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

        // addAll copies the split items into etfList. A value made only of pipes yields an empty
        // list, which is skipped so the old codes remain.
        List<String> tmpList = Arrays.asList(value.split("\\|"));
        try {
            if (!tmpList.isEmpty()) {
                etfList.clear();
                etfList.addAll(tmpList);
            }
        } catch (Exception e) {
            // Any exception is logged as a warning and the method still returns null; if it
            // occurred after clear, the list may be left empty.
            Logger.w(e, "HkEtfFormatter19 formatData failed");
        }
        return null;
    }
}
