package app.ranking;

import app.format.NumericFormatter;

/**
 * Ranking field: the order ratio of an A/H pair.
 * A number ("%" signs are dropped), typed like the other numeric quote fields.
 */
public class OrderRatioAHFormatter extends NumericFormatter {
    private static OrderRatioAHFormatter instance;

    public static OrderRatioAHFormatter getInstanc() {
        if (instance == null) {
            instance = new OrderRatioAHFormatter();
        }
        return instance;
    }
}
