package landanex;

import com.talrotia.library.storage.struct.QuoteStruct;

public class LandaNex {

    private static final QuoteMap storage = new QuoteMap();

    /**
     * Creates and stores a new struct the first time a code is looked up, so this never returns
     * null.
     */
    public static QuoteStruct getIQStorage(final String code) {
        QuoteStruct qs = storage.getMap().get(code);
        if (qs == null) {
            qs = new QuoteStruct(code);
            storage.put(code, qs);
        }
        return qs;
    }

    public static void resetMap() {
        storage.resetMap();
    }
}
