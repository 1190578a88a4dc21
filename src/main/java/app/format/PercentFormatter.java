/*
 * Computes auction share ratios into an AuctionPercent: each side's share of the total quantity
 * and, within each side, its split between AM and PM. formatString parses four '|'-separated
 * quantities, while the four-argument formatData overload takes them directly, counting the
 * Oversea values as bid and the Market values as ask. Every ratio falls back to 0 when its
 * denominator is zero.
 */
package app.format;

import app.futures.data.AuctionPercent;
import java.util.List;

public class PercentFormatter extends BaseFormatter {

    public static PercentFormatter instance;

    public static PercentFormatter getInstance() {
        if (instance == null) {
            instance = new PercentFormatter();
        }
        return instance;
    }

    /**
     * As an example, passing 30, 10, 40 and 20 gives a total of 100, a bid share of 0.4 and an ask
     * share of 0.6. Within bid, AM is 0.75 and PM is 0.25; within ask, AM is about 0.667 and PM
     * about 0.333.
     */
    public AuctionPercent formatData(double at_Oversea, double pm_Oversea, double at_Market, double pm_Market) {
        AuctionPercent result = new AuctionPercent();
        double bidPer;
        double askPer;
        double bidAMPer;
        double askAMPer;
        double bidPMPer;
        double askPMPer;
        double allQty = at_Oversea + at_Market + pm_Oversea + pm_Market;
        double bidLotQty = at_Oversea + pm_Oversea;
        double askLotQty = at_Market + pm_Market;
        double bidQtyAM = at_Oversea;
        double askQtyAM = at_Market;
        double bidQtyPM = pm_Oversea;
        double askQtyPM = pm_Market;
        if (allQty != 0) {
            bidPer = bidLotQty / allQty;
            askPer = askLotQty / allQty;
        } else {
            askPer = 0;
            bidPer = 0;
        }
        // Each side's AM and PM shares are taken of that side's total, not the grand total, so
        // they add up to 1 whenever the side is nonzero.
        if (bidLotQty != 0) {
            bidAMPer = bidQtyAM / bidLotQty;
            bidPMPer = bidQtyPM / bidLotQty;
        } else {
            bidAMPer = 0;
            bidPMPer = 0;
        }
        if (askLotQty != 0) {
            askAMPer = askQtyAM / askLotQty;
            askPMPer = askQtyPM / askLotQty;
        } else {
            askAMPer = 0;
            askPMPer = 0;
        }
        result.setBidPer(bidPer);
        result.setAskPer(askPer);
        result.setBidAMPer(bidAMPer);
        result.setAskAMPer(askAMPer);
        result.setBidPMPer(bidPMPer);
        result.setAskPMPer(askPMPer);
        return result;
    }

    @Override
    public Object formatString(String value) {
        String[] fields = value.split("\\|");
        double bidQtyAM;
        double askQtyAM;
        double bidQtyPM;
        double askQtyPM;
        double bidPer;
        double askPer;
        double bidAMPer;
        double askAMPer;
        double bidPMPer;
        double askPMPer;
        double allQty;
        double bidLotQty;
        double askLotQty;
        AuctionPercent result = new AuctionPercent();
        // Fields run ask AM, bid AM, ask PM, bid PM, so "40|30|20|10" gives an ask total of 60 and
        // a bid total of 40. Unlike the overload, the raw totals are also stored through setAsk
        // and setBid. Any other field count returns an AuctionPercent with nothing set.
        if (fields.length == 4) {
            askQtyAM = Double.parseDouble(fields[0]);
            bidQtyAM = Double.parseDouble(fields[1]);
            askQtyPM = Double.parseDouble(fields[2]);
            bidQtyPM = Double.parseDouble(fields[3]);
            allQty = bidQtyAM + askQtyAM + bidQtyPM + askQtyPM;
            bidLotQty = bidQtyAM + bidQtyPM;
            askLotQty = askQtyAM + askQtyPM;
            result.setAsk(askLotQty);
            result.setBid(bidLotQty);
            if (allQty != 0) {
                bidPer = bidLotQty / allQty;
                askPer = askLotQty / allQty;
            } else {
                askPer = 0;
                bidPer = 0;
            }
            if (bidLotQty != 0) {
                bidAMPer = bidQtyAM / bidLotQty;
                bidPMPer = bidQtyPM / bidLotQty;
            } else {
                bidAMPer = 0;
                bidPMPer = 0;
            }
            if (askLotQty != 0) {
                askAMPer = askQtyAM / askLotQty;
                askPMPer = askQtyPM / askLotQty;
            } else {
                askAMPer = 0;
                askPMPer = 0;
            }
            result.setBidPer(bidPer);
            result.setAskPer(askPer);
            result.setBidAMPer(bidAMPer);
            result.setAskAMPer(askAMPer);
            result.setBidPMPer(bidPMPer);
            result.setAskPMPer(askPMPer);

        }
        return result;

    }

    @Override
    public Object formatList(List value) {
        return null;
    }
}
