/*
 * Collects PriceLevel entries keyed by price, in the order they were first added.
 */
package app.quote;

import java.util.LinkedHashMap;
import java.util.Map;

public class QuoteBook {
    public Map<Double, PriceLevel> priceLevels;

    public QuoteBook() {
        // LinkedHashMap keeps insertion order, so putting an existing price replaces its
        // PriceLevel but keeps its original position.
        priceLevels = new LinkedHashMap<Double, PriceLevel>();
    }

    public void addToMap(Double price, PriceLevel priceLine) {
        priceLevels.put(price, priceLine);
    }
}
