/*
 * Accumulates a sorted list of distinct entries per code from $-separated groups, plus a
 * decimal-place value per code, and exposes them through static getters. Unlike most of the caches
 * here, formatData merges into existing data rather than replacing it, and codeList only grows
 * until clear is called. A code's list enters dataMap only once it reaches a minimum size; smaller
 * lists wait in the per-instance pendingMap for later calls on the same instance. getFutureDp
 * prefers a received decimal-place value and otherwise uses fixed prefix rules.
 */
package app.cache;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;
import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FutureDataCache implements ValueFormatter {
    /**
     * Every code seen in any group, in first-seen order. isValidCache turns true once any group is
     * parsed, even if that code's list is still pending.
     */
    private static final List<String> codeList = new ArrayList<>();
    private static final Map<String, List<String>> dataMap = new HashMap<>();
    /**
     * Code to the decimal-place text from the last item that carried one.
     */
    private static final Map<String, String> dpMap = new HashMap<>();
    private static FutureDataCache instance = null;
    /**
     * An instance field, unlike the static maps. Pending lists built by one instance are not seen
     * by another, and clear does not empty it.
     */
    private final Map<String, List<String>> pendingMap = new HashMap<>();

    public static void clear() {
        codeList.clear();
        dataMap.clear();
        dpMap.clear();
    }

    public static Map<String, List<String>> getDataMap() {
        return dataMap;
    }

    // Decimal places: from received data if known, otherwise by code prefix
    public static int getFutureDp(String code) {
        if (code == null || TextUtils.isEmpty(code)) {
            return 0;
        }
        if (dpMap.containsKey(code)) {
            return StringUtil.parseToInt(dpMap.get(code), 0);
        }

        // For "GLDX" with no received value this gives 1, "CU1A" gives 4, and an unlisted prefix
        // gives 0.
        if (code.startsWith("CHH") || code.startsWith("GLD")) {
            return 1;
        } else if (code.startsWith("CUS") || code.startsWith("CU1")) {
            return 4;
        } else if (code.startsWith("CHN") || code.startsWith("CH2")) {
            return 3;
        } else if (code.startsWith("VHS") || code.startsWith("MCA") || code.startsWith("MC5") || code.startsWith("MTW")
                || code.startsWith("M1W") || code.startsWith("CHI") || code.startsWith("CH1")) {
            return 2;
        }
        return 0;
    }

    public static FutureDataCache getInstance() {
        if (instance == null) {
            instance = new FutureDataCache();
        }
        return instance;
    }

    public static boolean isValidCache() {
        return !codeList.isEmpty();
    }

    @Override
    public Object formatData(String key, String field, Object data) {
        if (data == null) return null;
        String text = data.toString();
        if (text.trim().isEmpty()) return null;

        for (String group : text.split("\\$")) {
            // A group is code:items with pipes between items. Each item is a prefix, a dot, then
            // the entry with an optional comma and decimal places. For "HKA:1.X,2|2.Y", code HKA
            // gets entries X and Y and decimal places "2".
            String code = group.split(":")[0];
            if (!codeList.contains(code)) {
                codeList.add(code);
            }
            String[] items = group.split(":")[1].split("\\|");
            // Starting from the published list merges new entries into it. A published list never
            // shrinks, so it goes back into dataMap on each later call.
            List<String> headList = dataMap.get(code);
            if (headList == null) {
                headList = pendingMap.get(code);
                if (headList == null) {
                    headList = new ArrayList<>();
                } else {
                    pendingMap.remove(code);
                }
            }
            for (String s : items) {
                String value = s.split("\\.")[1];
                if (value.split("\\,").length == 2) {
                    String dp = value.split("\\,")[1];
                    value = value.split("\\,")[0];
                    dpMap.put(code, dp);
                    // The contains check skips duplicates, so the list holds distinct entries.
                    if (!headList.contains(value)) {
                        headList.add(value);
                    }
                } else {
                    if (!headList.contains(value)) {
                        headList.add(value);
                    }
                }
            }
            // Natural String order, so "10" sorts before "9".
            Collections.sort(headList);
            // Lists below the minimum size are held back until more entries arrive
            if (code.equals("GLD") || code.equals("HKA") || code.equals("HLA") || code.equals("SWB") ||
                    code.equals("BCA") || code.equals("VHS") || code.equals("CUS")) {
                // These seven codes need three entries, and every other code needs four. In the
                // HKA example, two entries keep the list pending until a later group adds a third.
                if (headList.size() < 3) {
                    pendingMap.put(code, headList);
                } else {
                    dataMap.put(code, headList);
                }
            } else {
                if (headList.size() < 4) {
                    pendingMap.put(code, headList);
                } else {
                    dataMap.put(code, headList);
                }
            }
        }
        return null;
    }
}
