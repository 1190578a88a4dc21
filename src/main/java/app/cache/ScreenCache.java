package app.cache;

import android.text.TextUtils;

import app.futures.cache.SecurityInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.format.ValueFormatter;

/**
 * Static cache of SecurityInfo lists keyed by name; getInstance() only supplies the formatter that
 * reloads it.
 */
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
     * Never returns null: a null, empty or unknown key gives an immutable empty list.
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
        // Only the part after the first ":" is read. Entries are "#"-separated as
        // "nameKey@level=items$level=items", with ","-separated items of at least five "|" fields.
        // A missing part throws and leaves the cache as it was.
        String[] dataArr = data.split(":");
        int index = 1;
        for (String string : dataArr[index].split("#")) {
            List<SecurityInfo> list = new ArrayList<>();
            String[] s = string.split("@");
            String nameKey = s[0];
            String[] s2 = s[1].split("\\$");
            for (String string2 : s2) {
                String[] s3 = string2.split("=");
                String level = s3[0];
                for (String string3 : s3[1].split(",")) {
                    SecurityInfo security = new SecurityInfo();
                    String string4 = string3;
                    String[] s4 = string4.split("\\|");
                    String pos = s4[0];
                    String code = s4[1];
                    String tCName = s4[2];
                    String sCName = s4[3];
                    String eName = s4[4];
                    security.setLevel(level);
                    security.setPosition(pos);
                    security.setCode(code);
                    security.setFullTcName(tCName);
                    security.setFullScName(sCName);
                    security.setFullEnName(eName);
                    list.add(security);
                }
            }
            // Each list is sorted by SecurityInfo's natural order.
            Collections.sort(list);
            map.put(nameKey, list);
        }
        // The old cache is kept unless at least one entry was parsed.
        if (!map.isEmpty()) {
            screenMap.clear();
            screenMap.putAll(map);
        }
        return null;
    }

}
