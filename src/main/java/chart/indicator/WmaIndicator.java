/*
 * Computes up to four linearly weighted moving averages of prices, in the same shape as the SMA
 * front end. calcWMA fills a caller-owned array for each enabled line, and each enabled array
 * becomes a TiLine in WMATiData. Unlike calcSMA, each window is summed afresh, which costs period
 * steps per output.
 */
package chart.indicator;

import app.indicator.data.WMATiData;
import chart.data2.TiLine;
import chart.key.WmaMarker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class WmaIndicator
{
    /**
     * Weights run from 1 for the oldest bar to period for the newest in each window. out[k] is
     * written for k from startIdx + period − 1 to quoteCount − 1. Returns false on a negative
     * start, too few values, or a null in a window, and outputs already written stay in out.
     */
    public static boolean calcWMA(Double[] source, Double[] out, int quoteCount, int startIdx, int period)
    {

        if (quoteCount < period)
        {
            return false;
        }
        if (startIdx < 0)
        {
            return false;
        }

        if (quoteCount - startIdx < period)
        {
            return false;
        }

        // sum of the weights 1..period
        int totalTotal = 0;
        // Example: period 3 accumulates 1 + 2 + 3 = 6.
        int weight = 1;
        while (weight <= period)
        {
            totalTotal += weight;
            weight++;
        }

        int lookBackTotal = period - 1;
        int outIdx = startIdx + lookBackTotal;
        // endIdx is the last window start whose full window fits in the data. Example: quoteCount
        // 5 and period 3 give endIdx 2 and outputs at 2, 3 and 4.
        int endIdx = quoteCount - lookBackTotal - 1;

        for (int trailingIdx = startIdx; trailingIdx <= endIdx; trailingIdx++)
        {
            double periodTotal = 0;
            int i = 0;
            while (i < period)
            {
                Double currentValue = source[trailingIdx + i];
                if (currentValue == null)
                {
                    return false;
                }
                // i is incremented before use, so the element at offset i − 1 gets weight i.
                // Example: values 1, 2, 4 with period 3 give (1·1 + 2·2 + 3·4) / 6 = 17/6 ≈ 2.83.
                i++;
                periodTotal += i * currentValue;
            }
            out[outIdx] = periodTotal / totalTotal / 1d;
            outIdx++;
        }
        return true;
    }

    public static WMATiData calculateWMA(List<Long> times, List<Double> prices, int smaPeriod1, int smaPeriod2, int smaPeriod3, int smaPeriod4, boolean plotSma1, boolean plotSma2, boolean plotSma3, boolean plotSma4)
    {

        int quoteCount = prices.size();
        if (quoteCount <= 0)
        {
            return null;
        }

        Double[] priceNums = new Double[quoteCount];
        Double[] sma1 = new Double[quoteCount];
        Double[] sma2 = new Double[quoteCount];
        Double[] sma3 = new Double[quoteCount];
        Double[] sma4 = new Double[quoteCount];

        for (int i = 0; i < quoteCount; i++)
        {
            priceNums[i] = prices.get(i);
        }

        // Every line starts at the first price, so a null inside any line's window makes that line
        // fail.
        int startIdx = 0;

        boolean result1 = true;
        if (plotSma1)
        {
            result1 = calcWMA(priceNums, sma1, quoteCount, startIdx, smaPeriod1);
        }
        boolean result2 = true;
        if (plotSma2)
        {
            result2 = calcWMA(priceNums, sma2, quoteCount, startIdx, smaPeriod2);
        }
        boolean result3 = true;
        if (plotSma3)
        {
            result3 = calcWMA(priceNums, sma3, quoteCount, startIdx, smaPeriod3);
        }
        boolean result4 = true;
        if (plotSma4)
        {
            result4 = calcWMA(priceNums, sma4, quoteCount, startIdx, smaPeriod4);
        }

        // Disabled lines count as success, so null comes back only when all four lines are enabled
        // and every one fails.
        boolean allFalse = !result1 && !result2 && !result3 && !result4;

        if (allFalse)
        {
            return null; //all not able to be calculated
        }

        TiLine outLine1 = null;
        if (plotSma1)
        {
            // Only enabled lines are wrapped, and disabled ones stay null in WMATiData.
            outLine1 = new TiLine(WmaMarker.Line1.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma1).subList(0, quoteCount))));
        }

        TiLine outLine2 = null;

        if (plotSma2)
        {
            outLine2 = new TiLine(WmaMarker.Line2.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma2).subList(0, quoteCount))));
        }
        TiLine outLine3 = null;

        if (plotSma3)
        {
            outLine3 = new TiLine(WmaMarker.Line3.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma3).subList(0, quoteCount))));
        }

        TiLine outLine4 = null;

        if (plotSma4)
        {
            outLine4 = new TiLine(WmaMarker.Line4.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma4).subList(0, quoteCount))));
        }

        return new WMATiData(outLine1, outLine2, outLine3, outLine4);
    }
}
