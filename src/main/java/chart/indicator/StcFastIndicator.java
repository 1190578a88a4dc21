/*
 * Computes a fast stochastic. %K places each close within the highest high and lowest low of the
 * sto bars ending at it, on a 0–100 scale. %D smooths %K over stoFast bars by
 * EmaCalculator.calcEMA. Both arrays become TiLines in STCFastTiData, and StcSlowIndicator builds
 * its slow line from this %D.
 */
package chart.indicator;

import app.indicator.data.STCFastTiData;
import chart.data2.TiLine;
import chart.key.StcFastLineKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StcFastIndicator
{
    public static STCFastTiData calculateStcFast(List<Long> times, List<Double> closes, List<Double> high, List<Double> low, int sto, int stoFast)
    {
        int quoteCount = closes.size();

        if (quoteCount <= 0)
        {
            return null;
        }

        Double[] fastK = new Double[quoteCount];
        Double[] fastD = new Double[quoteCount];

        //Calculate Fast %K
        int emaIdx = sto - 1;
        // emaIdx always equals startIdx + sto − 1, the window's last bar, so the first sto − 1 %K
        // slots stay null. With fewer than sto bars the loop never runs.
        for (int startIdx = 0; startIdx <= quoteCount - sto; startIdx++)
        {
            int validCount;
            double upperBand = 0, lowerBand = 0;

            for (validCount = 0; validCount < sto; validCount++)
            {
                // A null close anywhere in a window aborts the whole result with null.
                if (closes.get(startIdx + validCount) == null)
                {
                    return null;
                }
                if (validCount == 0)
                {
                    upperBand = high.get(startIdx + validCount);
                    lowerBand = low.get(startIdx + validCount);
                }
                else
                {
                    if (high.get(startIdx + validCount) > upperBand)
                    {
                        upperBand = high.get(startIdx + validCount);
                    }
                    if (lowerBand > low.get(startIdx + validCount))
                    {
                        lowerBand = low.get(startIdx + validCount);
                    }
                }
            }

            // A flat window, where high equals low, would divide by zero, so %K is set to 0 there.
            if (upperBand != lowerBand)
            {
                if (closes.get(startIdx + validCount - 1) < lowerBand)
                {
                    fastK[emaIdx] = 0d;
                }
                else
                {
                    // Example: window high 20, low 10 and close 15 give (15 − 10) × 100 / 10 = 50.
                    fastK[emaIdx] = ((closes.get(startIdx + validCount - 1) - lowerBand) * 100d / (upperBand - lowerBand));
                }
            }
            else
            {
                fastK[emaIdx] = 0d;
            }

            // Clamping keeps %K within 0..100 even when the close lies outside the window's
            // high-low range.
            if (fastK[emaIdx] > 100d)
            {
                fastK[emaIdx] = 100d;
            }
            if (fastK[emaIdx] < 0d)
            {
                fastK[emaIdx] = 0d;
            }
            emaIdx++;
        }

        // %D starts at the first non-null %K. When there is none, fastD stays all null and is
        // still returned.
        int startIdx = -1;
        for (int i = 0; i < quoteCount; i++)
        {
            if (fastK[i] != null)
            {
                startIdx = i;
                break;
            }
        }

        if (startIdx != -1)
        {
            // A failed calcEMA discards the whole result rather than returning %K alone.
            if (!EmaCalculator.calcEMA(fastK, fastD, quoteCount, startIdx, stoFast))
            {
                return null;
            }
        }

        ArrayList<Double> listToConvert = new ArrayList<>(Arrays.asList(fastK));
        ArrayList<Double> listToConvertD = new ArrayList<>(Arrays.asList(fastD));

        TiLine fastKLine = new TiLine(StcFastLineKey.KLine.INSTANCE, TiDataSource.createTiLineData(times, listToConvert));
        TiLine fastDLine = new TiLine(StcFastLineKey.DLine.INSTANCE, TiDataSource.createTiLineData(times, listToConvertD));

        return new STCFastTiData(fastKLine, fastDLine);
    }
}
