/*
 * Parses pipe-separated industry records of code, traditional, simplified and English names into a
 * static map of IndustryName objects, served by code or as a sorted code list. formatData builds
 * the map locally and swaps it in only when some record was kept. A blank value or a parse failure
 * keeps the earlier data.
 */
package app.cache;

import app.futures.cache.IndustryName;
import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IndustryCache implements ValueFormatter {

    private static final Map<String, IndustryName> industryMap = new HashMap<>();
    private static IndustryCache instance = null;

    public static void clear() {
        industryMap.clear();
    }

    /**
     * Returns a new sorted copy of the keys on each call, in natural String order, so changing it
     * does not touch the cache.
     */
    public static List<String> getIndustryList() {
        List<String> list = new ArrayList<>(industryMap.keySet());
        Collections.sort(list);
        return list;
    }

    /**
     * Null for an unknown or null code.
     */
    public static IndustryName getIndustryName(String code) {
        return industryMap.get(code);
    }

    public static IndustryCache getInstance() {
        if (instance == null) {
            instance = new IndustryCache();
        }
        return instance;
    }

    public static boolean isValidCache() {
        return !industryMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String field, Object value) {
        if (value == null) {
            return null;
        }
        String valueStr = value.toString();
        if (valueStr.trim().isEmpty()) {
            return null;
        }

        Map<String, IndustryName> localIndustryMap = new HashMap<>();
        String[] industrys = valueStr.split("\\|");
        for (String industry : industrys) {
            IndustryName industryName = new IndustryName();
            // Each record needs four comma-separated fields, or the indexing throws and the whole
            // load is abandoned. Because split drops trailing empty fields, "C,a,b," also throws.
            String[] actualCode = industry.split(",");
            String code = actualCode[0];
            String traName = actualCode[1];
            String simName = actualCode[2];
            String engName = actualCode[3];

            // Two-character codes are skipped
            if (code.length() != 2) {
                // "01,A,B,C|0101,D,E,F" stores only 0101, because 01 has two characters.
                industryName.setSimName(simName);
                industryName.setTraName(traName);
                industryName.setEngName(engName);
                industryName.setIndustryCode(code);
                localIndustryMap.put(code, industryName);
            }
        }
        if (!localIndustryMap.isEmpty()) {
            industryMap.clear();
            industryMap.putAll(localIndustryMap);
        }

        return null;
    }
}
