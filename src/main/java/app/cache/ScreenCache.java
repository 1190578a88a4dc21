/*
 * Parses a nested screen listing into sorted SecurityInfo lists held in a static map keyed by name
 * and served by getScreenList. The value takes the form
 * "prefix:name@level=item,item$level=item#name@...", where each item is
 * "position|code|traditional|simplified|English". formatData builds a new map and swaps it in only
 * if it produced an entry, so a malformed part throws before the live map changes. formatData
 * always returns null.
 */
package app.cache;

import android.text.TextUtils;

import app.futures.cache.SecurityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.format.ValueFormatter;

public class ScreenCache implements ValueFormatter {
    private static final HashMap<String, List<SecurityInfo>> screenMap = new HashMap<String, List<SecurityInfo>>();

    public static void clear() {
        screenMap.clear();
    }

    private static ScreenCache instance;

    public static ScreenCache getInstance() {
        if (instance == null) {
            instance = new ScreenCache();
        }
        return instance;
    }

    /**
     * Returns an immutable empty list for a null, empty or unknown key, so callers can iterate
     * without checks; otherwise returns the stored list itself.
     */
    public static List<SecurityInfo> getScreenList(String nameKey) {
        if (nameKey == null || TextUtils.isEmpty(nameKey))
            return Collections.emptyList();
        List<SecurityInfo> list = screenMap.get(nameKey);
        if (list == null) {
            list = Collections.emptyList();
        }
        return list;
    }

    public static boolean isValidCache() {
        return !screenMap.isEmpty();
    }


    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String data = value.toString();
        if (data.trim().isEmpty()) {
            return null;
        }
        Map<String, List<SecurityInfo>> map = new HashMap<>();
        // Only the text between the first and second colons is read; a value with no colon fails
        // when it reaches dataArr[1].
        String[] dataArr = data.split(":");
        int index = 1;
        // Example: "h:K@1=a|c|t|s|e$2=b|d|t|s|e" gives key "K" a list of two entries, at levels
        // "1" and "2".
        for (String entry : dataArr[index].split("#")) {
            List<SecurityInfo> list = new ArrayList<>();
            String[] entryParts = entry.split("@");
            String nameKey = entryParts[0];
            String[] levelGroups = entryParts[1].split("\\$");
            for (String levelGroup : levelGroups) {
                String[] levelParts = levelGroup.split("=");
                String level = levelParts[0];
                for (String item : levelParts[1].split(",")) {
                    SecurityInfo security = new SecurityInfo();
                    String[] itemFields = item.split("\\|");
                    String pos = itemFields[0];
                    String code = itemFields[1];
                    String tCName = itemFields[2];
                    String sCName = itemFields[3];
                    String eName = itemFields[4];
                    security.setLevel(level);
                    security.setPosition(pos);
                    security.setCode(code);
                    security.setFullTcName(tCName);
                    security.setFullScName(sCName);
                    security.setFullEnName(eName);
                    list.add(security);
                }
            }
            // Items from every level of one name share a single list, ordered by SecurityInfo's
            // natural ordering.
            Collections.sort(list);
            map.put(nameKey, list);
        }
        if (!map.isEmpty()) {
            screenMap.clear();
            screenMap.putAll(map);
        }
        return null;
    }

}
