package app.ranking;

import app.format.NumericFormatter;

/**
 * Ranking field: the order (bid/ask) ratio.
 * A number ("%" signs are dropped), typed like the other numeric quote fields.
 */
public class OrderRatioFormatter extends NumericFormatter {
    private static OrderRatioFormatter instance;

    public static OrderRatioFormatter getInstanc() {
        if (instance == null) {
            instance = new OrderRatioFormatter();
        }
        return instance;
    }
}
