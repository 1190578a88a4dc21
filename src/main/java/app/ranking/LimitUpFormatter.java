package app.ranking;

import app.format.NumericFormatter;

/**
 * Ranking field: the limit-up price of an A share.
 * A number ("%" signs are dropped), typed like the other numeric quote fields.
 */
public class LimitUpFormatter extends NumericFormatter {
    private static LimitUpFormatter instance;

    public static LimitUpFormatter getInstanc() {
        if (instance == null) {
            instance = new LimitUpFormatter();
        }
        return instance;
    }
}
