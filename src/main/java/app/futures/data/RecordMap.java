/*
 * Maps string keys to BidAskInfo objects. Adding under an existing key replaces the earlier entry,
 * following HashMap.put.
 */
package app.futures.data;

import java.util.HashMap;
import java.util.Map;

public class RecordMap {
    private Map<String, BidAskInfo> map = new HashMap<>();

    public void addToMap(String key, BidAskInfo info) {
        map.put(key, info);
    }

    public Map<String, BidAskInfo> getMap() {
        return map;
    }
}
