package app.ranking;

import app.format.NumericFormatter;

/**
 * Ranking field: the limit-down price of an A share.
 * A number ("%" signs are dropped), typed like the other numeric quote fields.
 */
public class LimitDownFormatter extends NumericFormatter {
    private static LimitDownFormatter instance;

    public static LimitDownFormatter getInstanc() {
        if (instance == null) {
            instance = new LimitDownFormatter();
        }
        return instance;
    }
}
