/*
 * Parses "|"-separated underlying/derivative records into three static lookups: security type by
 * code, underlying code by derivative code, and a list of inline-warrant codes. The first comma
 * field of each record names the underlying and every later field a derivative; the code is each
 * field's first space-separated token. formatData fills temporary collections and replaces each
 * static one separately, only when its temporary is non-empty, so a feed without inline warrants
 * leaves the previous inline list in place. formatData always returns null.
 */
package app.cache;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import app.format.ValueFormatter;

public class WarrantCache implements ValueFormatter {

    /**
     * Values: 0 for an underlying or an unmatched derivative, 1 for a field containing WAR_INL,
     * CALL or PUT, and 2 for BULL or BEAR.
     */
    private static final Map<String, Integer> secTypeMap = new HashMap<>();

    private static final Map<String, String> underlyingMap = new HashMap<>();

    private static final List<String> inlineWarrants = new Vector<>();

    public static void clear() {
        underlyingMap.clear();
        secTypeMap.clear();
        inlineWarrants.clear();
    }

    private static WarrantCache instance;

    public static WarrantCache getInstance() {
        if (instance == null) {
            instance = new WarrantCache();
        }
        return instance;
    }

    public static String getUnderlyingCode(String code) {
        if (code == null || TextUtils.isEmpty(code))
            return null;
        return underlyingMap.get(code);
    }

    /**
     * Returns -1 for a null, empty or unknown code, and before any data has been loaded.
     */
    public static int getSecType(String code) {
        if (code == null || TextUtils.isEmpty(code))
            return -1;
        if (secTypeMap.isEmpty())
            return -1;
        Integer integer = secTypeMap.get(code);
        if (integer == null)
            return -1;
        return integer;
    }

    public static boolean isInlineWarrant(String code) {

        if (code == null || TextUtils.isEmpty(code))
            return false;
        return inlineWarrants.contains(code);

    }

    public static boolean isValidCache() {
        return !secTypeMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String reuterRcmd = value.toString();
        if (reuterRcmd.trim().isEmpty()) {
            return null;
        }

        Map<String, Integer> secTypeTmp = new HashMap<>();
        Map<String, String> underlyingMapTmp = new HashMap<>();
        List<String> inlineWarrantsTmp = new Vector<>();

        for (String rmd : reuterRcmd.split("\\|")) {
            String[] cds = rmd.split(",");
            // Example: "U.1 X,D.2 CALL,D.3 BEAR" stores U.1→0, D.2→1 and D.3→2, and maps both
            // derivatives to "U.1".
            String underlyingCodeWithMarket = cds[0].split(" ")[0];
            // If a code appears as both an underlying and a derivative, the later occurrence sets
            // its type.
            secTypeTmp.put(underlyingCodeWithMarket, 0);
            for (int i = 1; i < cds.length; i++) {
                String cd = cds[i];
                String derivatCode = cd.split(" ")[0];
                // A derivative listed under two underlyings keeps the later one.
                underlyingMapTmp.put(derivatCode, underlyingCodeWithMarket);
                // Tags are matched anywhere in the whole field, code included, and the first match
                // in this order wins, so a field containing both WAR_INL and BULL gets type 1.
                if (cd.contains("WAR_INL")) {
                    secTypeTmp.put(derivatCode, 1);
                    inlineWarrantsTmp.add(derivatCode);
                } else if (cd.contains("CALL")) {
                    secTypeTmp.put(derivatCode, 1);
                } else if (cd.contains("PUT")) {
                    secTypeTmp.put(derivatCode, 1);
                } else if (cd.contains("BULL")) {
                    secTypeTmp.put(derivatCode, 2);
                } else if (cd.contains("BEAR")) {
                    secTypeTmp.put(derivatCode, 2);
                } else {
                    secTypeTmp.put(derivatCode, 0);
                }
            }
        }
        if (!secTypeTmp.isEmpty()) {
            secTypeMap.clear();
            secTypeMap.putAll(secTypeTmp);
        }
        if (!underlyingMapTmp.isEmpty()) {
            underlyingMap.clear();
            underlyingMap.putAll(underlyingMapTmp);
        }
        if (!inlineWarrantsTmp.isEmpty()) {
            inlineWarrants.clear();
            inlineWarrants.addAll(inlineWarrantsTmp);
        }
        return null;
    }
}
