/*
 * Provides a running-sum simple moving average, which the RSI, volume and Williams %R code here
 * also call. It also provides a front end that computes up to four independent price averages.
 * calcSMA fills a caller-owned output array from a source array and reports success by its boolean
 * result. calculateSMA copies the prices to an array, runs calcSMA for each enabled line, and
 * wraps each enabled output as a TiLine.
 */
package chart.indicator;

import app.indicator.data.SMATiData;
import chart.data2.TiLine;
import chart.key.SmaLineKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class SmaIndicator
{
    /**
     * source and out need at least quoteCount entries. out[k] gets the mean of source[k − period +
     * 1 .. k] for k from startIdx + period − 1 to quoteCount − 1, and other slots are left
     * untouched. Returns false if startIdx is negative, if fewer than period values remain, or if
     * a window holds a null. In the last case, values already written stay in out.
     */
    public static boolean calcSMA(Double[] source, Double[] out, int quoteCount, int startIdx, int period)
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

        int SMAidx, trailingIdx, lookBackTotal;
        double periodTotal = 0;
        trailingIdx = startIdx;
        lookBackTotal = period - 1;
        // SMAidx is the first output position, the first window's last bar. Example: startIdx 2
        // and period 3 give SMAidx 4.
        SMAidx = trailingIdx + lookBackTotal;

        int outIdx = SMAidx + 1;

        for (int i = startIdx; i <= SMAidx; i++)
        {
            Double val = source[i];
            if (val == null)
            {
                return false;
            }
            periodTotal += val;
        }

        out[SMAidx] = periodTotal / period / 1d;

        // i is the new window's start, and the loop runs while its end i + lookBackTotal stays
        // within quoteCount − 1. Each step drops source[i − 1] and adds source[i + lookBackTotal].
        // Example: source 1, 2, 3, 4 with period 2 gives 1.5 at index 1, then 2.5 and 3.5.
        for (int i = startIdx + 1; quoteCount - 1 - i >= lookBackTotal; i++)
        {
            Double pastPeriod = source[i - 1];
            if (pastPeriod == null)
            {
                return false;
            }
            periodTotal -= pastPeriod;

            Double newPeriod = source[i + lookBackTotal];
            if (newPeriod == null)
            {
                return false;
            }
            periodTotal += newPeriod;

            double smaVal = periodTotal / period;

            out[outIdx++] = smaVal / 1d;
        }
        return true;
    }

    public static SMATiData calculateSMA(List<Long> times, List<Double> prices, int smaPeriod1, int smaPeriod2, int smaPeriod3, int smaPeriod4, boolean plotSma1, boolean plotSma2, boolean plotSma3, boolean plotSma4)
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

        // Every line starts at the first price, so a null price inside any window makes that line
        // fail.
        int startIdx = 0;

        boolean result1 = true;
        if (plotSma1)
        {
            result1 = calcSMA(priceNums, sma1, quoteCount, startIdx, smaPeriod1);
        }
        boolean result2 = true;
        if (plotSma2)
        {
            result2 = calcSMA(priceNums, sma2, quoteCount, startIdx, smaPeriod2);
        }
        boolean result3 = true;
        if (plotSma3)
        {
            result3 = calcSMA(priceNums, sma3, quoteCount, startIdx, smaPeriod3);
        }
        boolean result4 = true;
        if (plotSma4)
        {
            result4 = calcSMA(priceNums, sma4, quoteCount, startIdx, smaPeriod4);
        }

        // Disabled lines keep a true result, so null comes back only when all four lines are
        // enabled and every one fails. A failed line among working ones is still returned, with
        // nulls where nothing was written.
        boolean allFalse = !result1 && !result2 && !result3 && !result4;

        if (allFalse)
        {
            return null; //all are not able to be calculated
        }

        TiLine outLine1 = null;
        if (plotSma1)
        {
            // Each enabled line gets its own copied list, and disabled lines stay null in
            // SMATiData.
            outLine1 = new TiLine(SmaLineKey.Line1.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma1).subList(0, quoteCount))));
        }

        TiLine outLine2 = null;

        if (plotSma2)
        {
            outLine2 = new TiLine(SmaLineKey.Line2.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma2).subList(0, quoteCount))));
        }
        TiLine outLine3 = null;

        if (plotSma3)
        {
            outLine3 = new TiLine(SmaLineKey.Line3.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma3).subList(0, quoteCount))));
        }

        TiLine outLine4 = null;

        if (plotSma4)
        {
            outLine4 = new TiLine(SmaLineKey.Line4.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(sma4).subList(0, quoteCount))));
        }

        return new SMATiData(outLine1, outLine2, outLine3, outLine4);
    }
}
