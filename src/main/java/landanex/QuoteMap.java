package landanex;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Stores quote structs by code. put and resetMap are synchronized, but getMap returns the live
 * map, so reads through it do not take that lock.
 */
public class QuoteMap {

    /** The map. */
    private final Map<String, QuoteStruct> map;

    /**
     * Instantiates a new quote map.
     */
    public QuoteMap() {
        map = new ConcurrentHashMap<>();
    }

    /**
     * Gets the map.
     *
     */
    public synchronized Map<String, QuoteStruct> getMap() {
        return map;
    }

    /**
     * Put.
     *  @param key
     *            the key
     * @param quotestruct
     *            the quotestruct
     */
    public synchronized void put(String key, QuoteStruct quotestruct) {
        map.put(key, quotestruct);
    }

    public synchronized void resetMap() {
        map.clear();
    }
}
