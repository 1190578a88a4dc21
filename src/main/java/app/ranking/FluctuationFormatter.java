package app.ranking;

import app.format.NumericFormatter;

/**
 * Ranking field: the day's fluctuation (high-low range over the previous close).
 * A number ("%" signs are dropped), typed like the other numeric quote fields.
 */
public class FluctuationFormatter extends NumericFormatter {
    private static FluctuationFormatter instance;

    public static FluctuationFormatter getInstanc() {
        if (instance == null) {
            instance = new FluctuationFormatter();
        }
        return instance;
    }
}
