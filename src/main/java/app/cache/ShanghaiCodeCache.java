/*
 * Parses "|"-separated records whose first comma field is a dotted code and stores two entries for
 * each in a static list: the text after the first dot, then the full code. isShCode checks
 * membership, so either form matches. formatData replaces the list only when at least one dotted
 * code was found, and always returns null.
 */
package app.cache;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;

import app.format.ValueFormatter;

public class ShanghaiCodeCache implements ValueFormatter {

    private static final List<String> codeList = new ArrayList<String>();

    private static ShanghaiCodeCache instance;

    public static void clear() {
        codeList.clear();
    }

    public static ShanghaiCodeCache getInstance() {
        if (instance == null) {
            instance = new ShanghaiCodeCache();
        }
        return instance;
    }

    public static List<String> getDataList() {
        return codeList;
    }

    public static boolean isValidCache() {
        return !codeList.isEmpty();
    }

    public static boolean isShCode(String code) {
        if ( code == null || TextUtils.isEmpty(code))
            return false;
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
            String[] codeNames = rmd.split(",");
            String rcmd = codeNames[0];
            // Codes without a dot are skipped. Example: "X.123,name" adds "123" and then "X.123";
            // "X.1.2" adds "1" (the second segment only) and "X.1.2".
            if (rcmd.contains(".")) {
                codeListTemp.add(rcmd.split("\\.")[1]);
                codeListTemp.add(rcmd);
            }
        }
        if (!codeListTemp.isEmpty()) {
            codeList.clear();
            codeList.addAll(codeListTemp);
        }
        return null;
    }
}
