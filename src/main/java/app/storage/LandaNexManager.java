/*
 * Holds one static store. getIQStorage runs under the class lock and creates and stores a new
 * QuoteStruct the first time a code is looked up, or again after resetMap.
 */
package app.storage;

import com.talrotia.library.storage.struct.QuoteStruct;

public class LandaNexManager {
    public static final LandaNex landaNex = new LandaNex();

    public static synchronized QuoteStruct getIQStorage(String code) {
        QuoteStruct currentQuoteStruct = landaNex.getMap().get(code);
        if (currentQuoteStruct == null) {
            currentQuoteStruct = new QuoteStruct(code);
            landaNex.put(code, currentQuoteStruct);
        }
        return currentQuoteStruct;
    }

    public static void resetMap() {
        landaNex.resetMap();
    }

}
