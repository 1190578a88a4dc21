/*
 * Holds per-market tables of price bands and tick sizes, and uses them to step prices by ticks.
 * formatData fills two static maps that must stay in step: spreadKeyMap lists each market's band
 * thresholds in input order, and spreadMap maps each threshold to its tick size. getSpreadKey
 * picks the band for a price and getSpreadPrice applies tick steps with it, while getSpreadByPrice
 * and getSmallestSpread read market "0" only. formatData merges into existing entries and always
 * returns null; clear() empties both maps.
 */
package app.cache;

import android.text.TextUtils;

import com.talrotia.library.android.util.StringUtil;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.format.ValueFormatter;

public class SpreadCache implements ValueFormatter {
    /**
     * Thresholds are appended in parse order and never sorted here, so getSpreadKey relies on them
     * arriving in ascending order.
     */
    private static final Map<String, List<Double>> spreadKeyMap = new HashMap();
    private static final Map<String, Map<Double, Double>> spreadMap = new HashMap();

    private static SpreadCache instance;

    private static double roundTo3Places(double num) {
        // Removes floating error after each step: 0.1 + 0.2 = 0.30000000000000004 gives
        // round(300.00000000000006) = 300, so 0.3.
        return (Math.round(num * 1000.00) / 1000.00);
    }

    public static void clear() {
        spreadKeyMap.clear();
        spreadMap.clear();
    }

    public static SpreadCache getInstance() {
        if (instance == null) {
            instance = new SpreadCache();
        }
        return instance;
    }

    public static Double getSmallestSpread() {
        // Returns NaN when market "0" has no table; otherwise returns the lowest tick size among
        // its bands.
        Map<Double, Double> spread = spreadMap.get("0");
        if (spread == null)
            return Double.NaN;
        List<Double> spreadValues = new ArrayList(spread.values());
        Collections.sort(spreadValues);
        return spreadValues.get(0);
    }

    public static Double getSpreadByPrice(String code, String priceString) {
        Map<Double, Double> spread = spreadMap.get("0");
        if (!TextUtils.isEmpty(code)
                && (code.startsWith("SH.") || code.startsWith("A.") || code.startsWith("SZ."))) {
            return 0.01;
        }
        if (TextUtils.isEmpty(priceString)) {
            return null;
        }
        // The smallest spread is the default given to StringUtil.parseDouble; it is NaN when
        // market "0" is missing.
        double defaultValue = getSmallestSpread();
        double price = StringUtil.parseDouble(priceString, defaultValue);

        if (spread != null) {
            // Keys are sorted here, unlike in getSpreadKey. Example: bands 0.25→0.001 and
            // 0.5→0.005 with price 0.3 pick key 0.5 and return 0.005.
            List<Double> spreadKeys = new ArrayList(spread.keySet());
            Collections.sort(spreadKeys);
            Double spreadKey = null;
            for (int i = 0; i < spreadKeys.size(); i++) {
                if (price <= spreadKeys.get(i)) {
                    spreadKey = spreadKeys.get(i);
                    break;
                }
            }
            // A price above every key leaves spreadKey null, which matches no key, so the method
            // returns null.
            if (spread.containsKey(spreadKey)){
                return spread.get(spreadKey);
            }
        }
        return null;
    }

    // First key above the price (or at it when stepping down); the last key otherwise.
    public static Double getSpreadKey(List<Double> list, Double price, int tick) {
        if (list == null)
            return null;
        if (price == null )
            return list.get(list.size() - 1);
        // Example with [0.25, 0.5, 10]: price 0.25 gives 0.5 for tick 1 but 0.25 for tick -1, so a
        // step down from a boundary uses the lower band; a null price gives 10.
        for (int i = 0; i < list.size(); i++) {
            if (tick < 0) {
                if ( price <= list.get(i) )
                    return list.get(i);
            } else {
                if ( price < list.get(i))
                    return list.get(i);
            }
        }
        return list.get(list.size()-1);
    }

    public static Map<String, List<Double>> getSpreadKeyMap() {
        return spreadKeyMap;
    }

    public static Map<String, Map<Double, Double>> getSpreadMap() {
        return spreadMap;
    }

    public static Double getSpreadPrice(String mkt, Double price, int tick) {
        // A market missing from the map yields a null list, so getSpreadKey returns null and so
        // does this method.
        List<Double> spreadList = spreadKeyMap.get(mkt);
        Double current = getSpreadKey(spreadList, price, tick);
        if ( current == null ) return null;
        // Each step recomputes the band from the moved price, so crossing a threshold changes the
        // step size. Example: bands 0.25→0.001 and 0.5→0.005, price 0.249, tick 2: the first step
        // uses key 0.25 to reach 0.25, the second uses key 0.5 to reach 0.255. Tick 0 runs neither
        // loop and returns the price unchanged.
        if (tick > 0) {
            for (int i = 0; i < tick; i++) {
                current = getSpreadKey(spreadList, price, tick);
                Double spread = spreadMap.get(mkt).get(current);
                price = roundTo3Places(price + spread);
            }
        } else {
            for (int i = 0; i > tick; i--) {
                current = getSpreadKey(spreadList, price, tick);
                Double spread = spreadMap.get(mkt).get(current);
                // A band with no spread entry skips that step, so fewer than |tick| steps may be
                // applied.
                if (spread == null) {
                    continue;
                }
                price = roundTo3Places(price - spread);
            }
        }
        return price;
    }

    public static boolean isValidCache() {
        // Requires at least one market in both maps.
        return !spreadKeyMap.isEmpty() && !spreadMap.isEmpty();
    }


    @Override
    public Object formatData(String key, String name, Object value) {
        if (value == null)
            return null;
        String data = value.toString();
        if (data.trim().isEmpty()) {
            return null;
        }
        // Example block "M:0 0.01&10 0.05|100,200,300 0.1" gives market M keys 0, 10, 200 and 300
        // with spreads 0.01, 0.05, 0 and 0.1; the first comma field, 100, is ignored.
        String[] blocks = data.split("\\$");
        for (String block : blocks) {
            String mkt = (block.split(":"))[0];
            // Existing lists and maps are reused, so parsing again without clear() appends the
            // thresholds again; a repeated threshold overwrites its spread but appears twice in
            // the list.
            List<Double> spreadKeys = spreadKeyMap.get(mkt);
            if (spreadKeys == null) {
                spreadKeys = new ArrayList<>();
                spreadKeyMap.put(mkt, spreadKeys);
            }

            Map<Double, Double> spreads = spreadMap.get(mkt);
            if (spreads == null) {
                spreads = new HashMap<>();
                spreadMap.put(mkt, spreads);
            }

            // Each block needs a colon; text after a second colon is ignored.
            String[] ranges = ((block.split(":"))[1].split("\\|"));
            for (String range : ranges) {
                String[] values = range.split("&");
                for (String entry : values) {
                    // A comma entry adds a zero-spread key; its third field is then parsed as "price spread".
                    if (entry.contains(",")) {
                        String next = entry.split(",")[2];
                        double price = Double.valueOf((entry.split(",")[1])).doubleValue();
                        double spread = 0;
                        spreadKeys.add(price);
                        spreads.put(price, spread);
                        entry = next;
                    }
                    // Only a NumberFormatException is skipped, so a non-numeric entry adds nothing
                    // and the loop moves to the next one.
                    try {
                        double price = Double.valueOf((entry.split(" ")[0])).doubleValue();
                        double spread = Double.valueOf((entry.split(" ")[1])).doubleValue();
                        spreadKeys.add(price);
                        spreads.put(price, spread);
                    } catch (NumberFormatException e) {
                        continue;
                    }
                }
            }
        }
        return null;
    }
}
