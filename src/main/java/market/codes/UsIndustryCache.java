/*
 * Parses the industry payload into a static map shared by every caller. formatData builds a new
 * map from the records and swaps it in only when at least one record parsed, so a blank or
 * malformed payload keeps the old names. It returns null in every case. getIndustryName reads from
 * the map, clear empties it, and isValidCache reports whether any names are loaded.
 */
package market.codes;

import com.talrotia.library.android.util.CommonUtils;

import java.util.HashMap;
import java.util.Map;

import app.futures.cache.IndustryName;
import app.format.ValueFormatter;

/**
 * US industry names by code (static data "90_US"): "|"-separated
 * "code,traditional,simplified,english" records, as for the HK industries.
 */
public class UsIndustryCache implements ValueFormatter {

    private static final Map<String, IndustryName> industryMap = new HashMap<>();
    private static UsIndustryCache instance;

    public static void clear() {
        industryMap.clear();
    }

    public static UsIndustryCache getInstance() {
        if (instance == null) {
            instance = new UsIndustryCache();
        }
        return instance;
    }

    public static boolean isValidCache() {
        return !industryMap.isEmpty();
    }

    /**
     * The industry's name in the current language, "" for an unknown code.
     */
    public static String getIndustryName(String code) {
        IndustryName name = industryMap.get(code);
        if (name == null) {
            return "";
        }
        return CommonUtils.processCodeName(name.getSimName(), name.getTraName(), name.getEngName());
    }

    @Override
    public Object formatData(String key, String field, Object value) {
        if (value == null || value.toString().trim().isEmpty()) {
            return null;
        }
        Map<String, IndustryName> local = new HashMap<>();
        for (String record : value.toString().split("\\|")) {
            String[] parts = record.split(",");
            // A record with fewer than four fields, e.g. "A1,x,y", is skipped. Fields after the
            // fourth are ignored.
            if (parts.length < 4) {
                continue;
            }
            IndustryName industryName = new IndustryName();
            industryName.setIndustryCode(parts[0]);
            // The payload order is traditional, simplified, English, but processCodeName below
            // receives simplified first.
            industryName.setTraName(parts[1]);
            industryName.setSimName(parts[2]);
            industryName.setEngName(parts[3]);
            // If a code appears twice, the later record replaces the earlier one.
            local.put(parts[0], industryName);
        }
        if (!local.isEmpty()) {
            industryMap.clear();
            industryMap.putAll(local);
        }
        return null;
    }
}
