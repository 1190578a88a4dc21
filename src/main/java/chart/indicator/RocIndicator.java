/*
 * Computes a rate-of-change line. Each bar at or after index period gets the percentage change of
 * its price against the price period bars earlier, and the result is returned as a one-line
 * RocTiData.
 */
package chart.indicator;

import app.indicator.data.RocTiData;
import chart.data2.TiLine;
import chart.key.ROCLineKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RocIndicator
{
    public static RocTiData calculateRoc(List<Long> times, List<Double> prices, int period)
    {
        int quoteCount = prices.size();

        if (quoteCount <= 0)
        {
            return null;
        }

        // At least period + 1 prices are needed so that one bar has a partner period steps back.
        // The first period slots stay null.
        if (quoteCount <= period)
        {
            return null;
        }

        Double[] emaResult = new Double[quoteCount];

        // resultIndex tracks i as the loop walks backwards from the last bar.
        int resultIndex = quoteCount - 1;
        for (int i = quoteCount - 1; i > period - 1 && i > -1; i--)
        {
            double curNum = prices.get(i);
            double pastNum = prices.get(i - period);
            // Example with period 2: a price of 50 followed two bars later by 55 gives 55 / 50 ×
            // 100 − 100 = 10.
            double val = (curNum / pastNum) * 100d - 100d;
            if (Double.isInfinite(val))
            {
                val = Double.NaN; //in case of division by 0
            }

            emaResult[resultIndex] = val;
            resultIndex--;
        }

        ArrayList<Double> listToConvert = new ArrayList<>(Arrays.asList(emaResult));

        TiLine roc = new TiLine(ROCLineKey.Roc.INSTANCE, TiDataSource.createTiLineData(times, listToConvert));

        return new RocTiData(roc);
    }
}
