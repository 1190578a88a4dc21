package app.ranking;

import app.format.NumericFormatter;

/**
 * Ranking field: the turnover rate.
 * A number ("%" signs are dropped), typed like the other numeric quote fields.
 */
public class TurnOverRateFormatter extends NumericFormatter {
    private static TurnOverRateFormatter instance;

    public static TurnOverRateFormatter getInstanc() {
        if (instance == null) {
            instance = new TurnOverRateFormatter();
        }
        return instance;
    }
}
