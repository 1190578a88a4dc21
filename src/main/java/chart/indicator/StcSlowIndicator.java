/*
 * Builds a slow stochastic on top of StcFastIndicator. The fast %D line, computed with stoSlow as
 * its period, becomes the slow %K line. A further calcEMA pass over it with the same period
 * becomes the slow %D line. Any failure in the fast stage or the second pass yields null.
 */
package chart.indicator;

import app.indicator.data.LineMapTiData;
import app.indicator.data.STCSlowTiData;
import chart.data2.TiLine;
import chart.key.StcFastLineKey;
import chart.key.StcSlowLineKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class StcSlowIndicator
{
    public static STCSlowTiData calculateStcSlow(List<Long> times, List<Double> closes, List<Double> high, List<Double> low, int sto, int stoSlow)
    {
        int quoteCount = closes.size();
        Double[] fastK = new Double[quoteCount];
        Double[] fastD = new Double[quoteCount];

        // stoSlow is passed as the fast %D period, so the same period is used for both smoothing
        // passes.
        LineMapTiData fastTi = StcFastIndicator.calculateStcFast(times, closes, high, low, sto, stoSlow);
        if (fastTi == null)
        {
            return null;
        }
        TiLine fastDLine = fastTi.getLine(StcFastLineKey.DLine.INSTANCE);
        if (fastDLine == null)
        {
            return null;
        }

        List<Double> fastDVals = fastDLine.getValues();

        int emaStartIdx = -1;
        // The second pass starts at the first fast %D value that is neither null nor NaN.
        for (int i = 0; i < quoteCount; i++)
        {
            if (fastDVals.get(i) != null && !Double.isNaN(fastDVals.get(i)))
            {
                emaStartIdx = i;
                break;
            }
        }
        if (emaStartIdx == -1)
        {
            return null;
        }

        // fastK is filled with the fast %D values as input for the second pass, not with %K.
        for (int i = 0; i < fastDVals.size(); i++)
        {
            fastK[i] = fastDVals.get(i);
        }

        if (!EmaCalculator.calcEMA(fastK, fastD, quoteCount, emaStartIdx, stoSlow))
        {
            return null;
        }

        ArrayList<Double> listToConverttFastD = new ArrayList<>(Arrays.asList(fastD));

        // The slow %K line reuses the fast %D values list under the slow key.
        TiLine fastDInputLine = new TiLine(StcSlowLineKey.KLine.INSTANCE, TiDataSource.createTiLineData(times, fastDVals));

        TiLine slowDLine = new TiLine(StcSlowLineKey.DLine.INSTANCE, TiDataSource.createTiLineData(times, listToConverttFastD));

        return new STCSlowTiData(fastDInputLine, slowDLine);
    }
}
