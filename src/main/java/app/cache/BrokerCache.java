/*
 * Parses pipe-separated broker group records into three shared static structures: group code to
 * BrokerSrchStruct, each member broker code to its group code, and per-language name lists sorted
 * by StrokeComparator. formatData builds all of them locally and replaces the shared ones only
 * after every record has parsed and the lists are sorted. A record that fails to parse therefore
 * leaves the earlier data intact. Lookups resolve a member code through brokerChildMap into
 * brokerStructMap, and name lists are keyed by "tc", "sc" and "eng".
 */
package app.cache;

import android.text.TextUtils;

import app.futures.cache.BrokerNameData;
import com.talrotia.library.external.utils.SettingLibHelper;
import com.talrotia.library.utilities.StrokeCountLoader;
import market.stock.BrokerSrchStruct;
import app.format.ValueFormatter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class BrokerCache implements ValueFormatter {

    private static final Map<String, BrokerSrchStruct> brokerStructMap = new HashMap<>();
    /**
     * Member broker code to the group code whose record listed it; a broker listed by two groups
     * maps to the later one.
     */
    private static final Map<String, String> brokerChildMap = new HashMap<>();
    /**
     * Holds keys "tc", "sc" and "eng", each list having one entry per group record.
     */
    private static final Map<String, List<BrokerNameData>> brokerNameMap = new HashMap<>();
    private static BrokerCache instance = null;

    public static void clear() {
        brokerStructMap.clear();
        brokerChildMap.clear();
        brokerNameMap.clear();
    }

    /**
     * The substring match is case-sensitive and runs over all three language lists. A group
     * matched in several languages is reported once because the result is a set.
     */
    public static Set<String> searchBrokerCodeByName(String name) {
        if (name == null || name.isEmpty()) {
            return Collections.emptySet();
        }
        ArrayList<String> list = new ArrayList<>();
        for (List<BrokerNameData> data : brokerNameMap.values()) {
            for (BrokerNameData item : data) {
                if (item.getName().contains(name)) {
                    list.add(item.getGroupCode());
                }
            }
        }
        return new HashSet<>(list);
    }

    /**
     * Returns the live shared map, so callers see later loads, and any change they make alters the
     * cache.
     */
    public static Map<String, String> getBrokerChildMap() {
        return brokerChildMap;
    }

    /**
     * Uses the language from SettingLibHelper.getLang(); anything other than "tc", "sc" or "eng"
     * yields an empty list.
     */
    public static List<BrokerNameData> getBrokerNameList() {
        return getBrokerNameList(SettingLibHelper.getLang());
    }

    public static Map<String, BrokerSrchStruct> getBrokerNamesGroupMap() {
        return brokerStructMap;
    }

    /**
     * With isGroupCode true, the code is tried as a group code and then as a member code; with
     * false, only the member lookup runs. If group G lists brokers 1 and 2, ("1", false) and ("G",
     * true) both return G's record, while ("G", false) returns null.
     */
    public static BrokerSrchStruct getBrokerStruct(String code, boolean isGroupCode) {
        if (code == null || TextUtils.isEmpty(code)) {
            return null;
        }

        if (isGroupCode) {
            if (brokerStructMap.containsKey(code)) {
                return brokerStructMap.get(code);
            }
            if (brokerChildMap.containsKey(code)) {
                return brokerStructMap.get(brokerChildMap.get(code));
            }
            return null;
        }

        if (!brokerChildMap.containsKey(code)) {
            return null;
        }
        return brokerStructMap.get(brokerChildMap.get(code));
    }

    public static boolean isValidCache() {
        return !brokerStructMap.isEmpty();
    }

    public static BrokerCache getInstance() {
        if (instance == null) {
            instance = new BrokerCache();
        }
        return instance;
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

        Map<String, BrokerSrchStruct> localBrokerStructMap = new HashMap<>();
        Map<String, String> localBrokerChildMap = new HashMap<>();
        List<BrokerNameData> tcList = new ArrayList<>();
        List<BrokerNameData> scList = new ArrayList<>();
        List<BrokerNameData> engList = new ArrayList<>();

        for (String entry : value.split("\\|")) {
            // The -1 limit keeps empty trailing fields, so a record with an empty broker list
            // still has six fields. Fewer than six throws and abandons the whole load before the
            // shared maps are touched.
            String[] record = entry.split(",", -1);
            String code = record[0];
            String engName = record[1];
            String tcName = record[2];
            String scName = record[3];
            String region = record[4];
            // Member codes are separated by single spaces. An empty field gives one empty-string
            // member, which becomes a key in the child map.
            String[] brokerCodes = record[5].split(" ");

            BrokerSrchStruct struct = new BrokerSrchStruct();
            struct.setCode(code);
            struct.setScName(scName);
            struct.setTcName(tcName);
            struct.setEngName(engName);
            struct.setRegion(region);
            struct.setBrokersStrings(brokerCodes);
            localBrokerStructMap.put(code, struct);

            // The Chinese-name lists fall back to the English name when a field is empty, so every
            // group appears in all three lists.
            String tcNameForList = (tcName == null || tcName.isEmpty()) ? engName : tcName;
            String scNameForList = (scName == null || scName.isEmpty()) ? engName : scName;

            tcList.add(new BrokerNameData(code, tcNameForList));
            scList.add(new BrokerNameData(code, scNameForList));
            engList.add(new BrokerNameData(code, engName));

            for (String broker : brokerCodes) {
                localBrokerChildMap.put(broker, code);
            }
        }

        // The English list is sorted with the same comparator as the two Chinese lists.
        StrokeComparator strokeComparator = new StrokeComparator();
        Collections.sort(tcList, strokeComparator);
        Collections.sort(scList, strokeComparator);
        Collections.sort(engList, strokeComparator);

        brokerStructMap.clear();
        brokerStructMap.putAll(localBrokerStructMap);
        brokerChildMap.clear();
        brokerChildMap.putAll(localBrokerChildMap);
        brokerNameMap.clear();
        brokerNameMap.put("tc", tcList);
        brokerNameMap.put("sc", scList);
        brokerNameMap.put("eng", engList);
        return null;
    }

    /**
     * Returns the stored list itself, not a copy, or an immutable empty list for an unknown or
     * null language.
     */
    public static List<BrokerNameData> getBrokerNameList(String lang) {
        List<BrokerNameData> result = brokerNameMap.get(lang);
        if (result == null) {
            return Collections.emptyList();
        }
        return result;
    }

    // Orders names by stroke count at the first differing character, falling back to code point order
    private static class StrokeComparator implements Comparator<BrokerNameData> {
        StrokeComparator() {
        }

        @Override
        public int compare(BrokerNameData first, BrokerNameData second) {
            String firstName = first.getName();
            String secondName = second.getName();
            int index = 0;
            while (true) {
                // When one name is a prefix of the other, the shorter sorts first, and equal names
                // give zero. For "AB" against "ABC" the loop reaches index 2, past the first name,
                // and returns 2 - 3 = -1.
                if (index >= firstName.length() || index >= secondName.length()) {
                    return firstName.length() - secondName.length();
                }
                int firstCodePoint = firstName.codePointAt(index);
                int secondCodePoint = secondName.codePointAt(index);
                if (firstCodePoint != secondCodePoint) {
                    // Stroke counts decide only if both characters have a non-negative count and the
                    // counts differ. A character without a count sorts before one with a count, and
                    // otherwise code point order decides. Later characters are not examined.
                    int firstStroke = StrokeCountLoader.stroke(firstCodePoint);
                    int secondStroke = StrokeCountLoader.stroke(secondCodePoint);
                    if (firstStroke >= 0 && secondStroke >= 0 && firstStroke != secondStroke) {
                        return firstStroke - secondStroke;
                    }
                    if ((firstStroke >= 0) != (secondStroke >= 0)) {
                        return firstStroke >= 0 ? 1 : -1;
                    }
                    // If neither character has a count, "A" against "B" gives 65 - 66 = -1.
                    return firstCodePoint - secondCodePoint;
                }
                index++;
            }
        }
    }
}
