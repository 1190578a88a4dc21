/*
 * Turns an "ask|bid" pair of counts into each side's share of their total, rounded with
 * PriceRounder. The class is served as one lazily created shared instance, and list input gives
 * null.
 */
package app.format;

import app.futures.data.BidAskPercent;
import com.talrotia.library.utilities.PriceRounder;

import java.util.List;

public class BidAskRatioFormatter extends BaseFormatter {

    public static BidAskRatioFormatter instance;

    public static BidAskRatioFormatter getInstance() {
        if (instance == null) {
            instance = new BidAskRatioFormatter();
        }
        return instance;
    }

    /**
     * Expects "ask|bid". For "300|100", bid is 0.25 and ask is 0.75 before PriceRounder.format. Any
     * other field count returns an empty BidAskPercent, and a zero total leaves both at 0.
     */
    @Override
    public Object formatString(String value) {
        BidAskPercent result = new BidAskPercent();
        // split drops trailing empty strings, so "300|" has one field and gives an empty result.
        String[] fields = value.split("\\|");
        if (fields.length == 2) {
            double bidShare = Double.parseDouble(fields[1]);
            double askShare = Double.parseDouble(fields[0]);
            double bidPercent = 0;
            double askPercent = 0;
            // This guard keeps a 0|0 pair from dividing by zero, leaving both shares at 0 rather
            // than NaN.
            if (bidShare + askShare != 0) {
                bidPercent = bidShare / (bidShare + askShare);
                askPercent = askShare / (bidShare + askShare);
            }

            bidPercent = PriceRounder.format(bidPercent);
            askPercent = PriceRounder.format(askPercent);

            result.setBidPer(bidPercent);
            result.setAskPer(askPercent);
        }
        return result;
    }

    @Override
    public Object formatList(List value) {
        return null;
    }
}
