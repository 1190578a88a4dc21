/*
 * Reads "|"-separated records, takes each record's first comma field and, when it is a dotted
 * code, stores both the full code and the segment after its first dot in a static list. isSzCode
 * answers membership for either form. The live list is replaced only when the new one has entries,
 * so input with no dotted codes keeps the previous data. formatData always returns null.
 */
package app.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.format.ValueFormatter;

public class ShenzhenCodeCache implements ValueFormatter {

    private static final List<String> codeList = new ArrayList<String>();

    private static ShenzhenCodeCache instance;

    public static void clear() {
        codeList.clear();
    }

    public static ShenzhenCodeCache getInstance() {
        if (instance == null) {
            instance = new ShenzhenCodeCache();
        }
        return instance;
    }

    public static List<String> getDataList() {
        return codeList;
    }

    public static boolean isValidCache() {
        return !codeList.isEmpty();
    }

    public static boolean isSzCode(String code) {
        if (code == null || TextUtils.isEmpty(code))
            return false;
        // Both forms are stored, so a short or full code matches; a repeated input code produces
        // duplicate entries, which contains() tolerates.
        return codeList.contains(code);

    }


    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String reuterRcmd = value.toString();
        if (reuterRcmd.trim().isEmpty()) {
            return null;
        }
        List<String> codeListTemp = new ArrayList<>();
        for (String rmd : reuterRcmd.split("\\|")) {
            // The -1 limit keeps trailing empty fields, but only the first field is used.
            String[] codeNames = rmd.split(",", -1);
            if (codeNames.length != 0) {
                String rcmd = codeNames[0];
                if (rcmd.contains(".")) {
                    String shortCode = rcmd.split("\\.")[1];
                    // Example: "X.456,name" adds "X.456" and then "456"; a code without a dot adds
                    // nothing.
                    codeListTemp.add(rcmd);
                    codeListTemp.add(shortCode);
                }
            }
        }
        if (!codeListTemp.isEmpty()) {
            codeList.clear();
            codeList.addAll(codeListTemp);
        }
        return null;
    }
}
