/*
 * Parses "|"-separated records of "code,traditional,simplified,English" into IndustryName objects
 * held in a static map keyed by code, which getIndustryList and getIndustryName read. formatData
 * builds a fresh map and swaps it in only when that map has entries, so a null, blank or
 * separator-only value keeps the previous cache. formatData always returns null.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.cache.IndustryName;
import app.format.ValueFormatter;

public class IndustryCache2 implements ValueFormatter {

    private static final HashMap<String, IndustryName> industryMap = new HashMap<>();

    /**
     * Copies the keys into a new list sorted in natural String order, so callers may change the
     * list without affecting the map.
     */
    public static List<String> getIndustryList() {
        ArrayList<String> keyList = new ArrayList<>(industryMap.keySet());
        Collections.sort(keyList);
        return keyList;
    }

    public static IndustryName getIndustryName(String key) {
        return industryMap.get(key);
    }

    private static IndustryCache2 instance;

    public static IndustryCache2 getInstance() {
        if (instance == null) {
            instance = new IndustryCache2();
        }
        return instance;
    }

    public static boolean isValidCache() {
        return !industryMap.isEmpty();
    }

    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String data = value.toString();
        if (data.trim().isEmpty()) {
            return null;
        }

        Map<String, IndustryName> industryNameMap = new HashMap<>();
        String[] datas = data.split("\\|");
        for (String ds : datas) {
            String[] dss = ds.split(",");
            String code = dss[0];
            // The second field is the traditional name and the third the simplified one; the
            // setters below run in a different order than the fields. A record with fewer than
            // four fields throws here, before the live map is cleared.
            String tra = dss[1];
            String sim = dss[2];
            String eng = dss[3];
            IndustryName industryName = new IndustryName();
            industryName.setIndustryCode(code);
            industryName.setTraName(tra);
            industryName.setEngName(eng);
            industryName.setSimName(sim);
            // A code that appears twice keeps the later record.
            industryNameMap.put(code, industryName);
        }
        if (!industryNameMap.isEmpty()) {
            industryMap.clear();
            industryMap.putAll(industryNameMap);
        }

        return null;
    }
}
