/*
 * Computes Williams %R. For each bar with a full window of willPRPeriod bars, it measures how far
 * the close lies below the window's highest high, as a share of the high-low range scaled to
 * 0..−100. An optional simple moving average of %R comes from SmaIndicator.calcSMA, and both lines
 * go into WILLPRTiData.
 */
package chart.indicator;

import app.indicator.data.WILLPRTiData;
import chart.data2.TiLine;
import chart.key.WillPrMarker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

// % R (Williams %R)
public class WilliamsRIndicator
{
    /**
     * Example: highest 20, lowest 10 and close 12 give (20 − 12) / 10 × −100 = −80. A close at the
     * high gives 0 and at the low −100. A flat window divides by zero and yields NaN or an
     * infinity.
     */
    private static double calculatePercentR(double hhld, double llld, double latestClose)
    {
        double diff = hhld - latestClose;
        return (diff / (hhld - llld)) * -100;
    }

    public static WILLPRTiData calculateWillPR(List<Long> times, List<Double> high, List<Double> low, List<Double> closes, int willPRPeriod, int willPRMAPeriod, boolean willPrShowMa)
    {
        int quoteCount = closes.size();
        if (quoteCount <= 0)
        {
            return null;
        }

        Double[] willPrADouble = new Double[quoteCount];
        Double[] willPrMADouble = new Double[quoteCount];

        // i is the exclusive end of the window [i − willPRPeriod, i), and the value goes to i − 1,
        // the window's last bar, so the first willPRPeriod − 1 slots stay null. The bound uses
        // high.size(), so low and closes need at least as many entries.
        for (int i = willPRPeriod; i < high.size() + 1; i++)
        {
            int startIdx = i - willPRPeriod;
            List<Double> subA = high.subList(startIdx, i);
            List<Double> subB = low.subList(startIdx, i);

            double hhld = PriceMath.getMaxPrice(subA);
            double llld = PriceMath.getMinPrice(subB);

            willPrADouble[i - 1] = calculatePercentR(hhld, llld, closes.get(i - 1));
        }

        ArrayList<Double> listToConvert = new ArrayList<>(Arrays.asList(willPrADouble));
        TiLine willPR = new TiLine(WillPrMarker.Will.INSTANCE, TiDataSource.createTiLineData(times, listToConvert));

        TiLine willPRMA = null;

        if (willPrShowMa)
        {
            int startIdx = -1;
            for (int i = 0; i < quoteCount; i++)
            {
                if (willPrADouble[i] != null)
                {
                    startIdx = i;
                    break;
                }
            }

            if (startIdx != -1)
            {
                // Unlike the volume and RSI averages, a failed calcSMA here discards the whole
                // result.
                if (!SmaIndicator.calcSMA(willPrADouble, willPrMADouble, quoteCount, startIdx, willPRMAPeriod))
                {
                    return null;
                }
            }
            willPRMA = new TiLine(WillPrMarker.Sma.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(willPrMADouble))));
        }

        return new WILLPRTiData(willPR, willPRMA);
    }
}
