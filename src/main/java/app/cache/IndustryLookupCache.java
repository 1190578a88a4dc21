/*
 * Parses "|"-separated industry records, each "code,traditional,simplified,English", into
 * IndustryName objects in a static map keyed by code, and serves them through getIndustryName and
 * a sorted key list. formatData collects into a local map first and replaces the live one only if
 * something was parsed, so an empty result leaves the old data. formatData always returns null.
 */
package app.cache;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.futures.cache.IndustryName;
import app.format.ValueFormatter;

public class IndustryLookupCache implements ValueFormatter {

    private static final HashMap<String, IndustryName> industryMap = new HashMap<>();

    /**
     * Builds a new sorted copy of the codes on each call; changing it does not touch the cache.
     */
    public static List<String> getIndustryList() {
        ArrayList<String> keyList = new ArrayList<>(industryMap.keySet());
        Collections.sort(keyList);
        return keyList;
    }

    public static IndustryName getIndustryName(String key) {
        return industryMap.get(key);
    }

    private static IndustryLookupCache instance;

    public static IndustryLookupCache getInstance() {
        if (instance == null) {
            instance = new IndustryLookupCache();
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
            // Field order is code, traditional, simplified, English. Four fields are required; a
            // shorter record throws before anything is replaced.
            String code = dss[0];
            String tra = dss[1];
            String sim = dss[2];
            String eng = dss[3];
            IndustryName industryName = new IndustryName();
            industryName.setIndustryCode(code);
            industryName.setTraName(tra);
            industryName.setEngName(eng);
            industryName.setSimName(sim);
            // If a code repeats, the last record for it wins.
            industryNameMap.put(code, industryName);
        }
        if (!industryNameMap.isEmpty()) {
            industryMap.clear();
            industryMap.putAll(industryNameMap);
        }

        return null;
    }
}
