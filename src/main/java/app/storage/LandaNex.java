/*
 * Keeps quote structures keyed by code in a concurrent map whose methods also lock the instance.
 * getMap returns the live map.
 */
package app.storage;

import com.talrotia.library.storage.struct.QuoteStruct;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class LandaNex {
    public final Map<String, QuoteStruct> quotes = new ConcurrentHashMap<>();

    public synchronized Map<String, QuoteStruct> getMap() {
        return quotes;
    }

    public synchronized void put(String key, QuoteStruct value) {
        quotes.put(key, value);
    }

    public synchronized void resetMap() {
        quotes.clear();
    }

}
