/*
 * Builds an on-balance volume line from parallel quote lists. Each bar adds its volume to a
 * running total when price rose against the previous bar, subtracts it when price fell, and
 * carries the total forward when price is unchanged. The totals array is wrapped as a list, paired
 * with the times by TiDataSource.createTiLineData, and returned as a one-line ObvTiData.
 */
package chart.indicator;

import app.indicator.data.ObvTiData;
import chart.data2.TiLine;
import chart.key.OBVLineKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ObvIndicator
{
    public static ObvTiData calculateObv(List<Long> times, List<Double> closes, List<Double> high, List<Double> low, List<Long> volValues, boolean weightByPrice)
    {
        // Only the shortest of closes, high, low and volume is used, so extra trailing entries in
        // the longer lists are ignored.
        int quoteCount = closes.size();
        quoteCount = Math.min(high.size(), quoteCount);
        quoteCount = Math.min(low.size(), quoteCount);
        quoteCount = Math.min(volValues.size(), quoteCount);

        // One comparison needs at least two bars, so empty or single-bar input yields null.
        if (quoteCount <= 1)
        {
            return null;
        }

        Double[] obvLine = new Double[quoteCount];
        // The first bar has no predecessor, so the running total starts at zero there.
        obvLine[0] = 0d;

        int obvIdx = 1;
        for (int i = 1; i <= quoteCount - 1; i++)
        {
            // A null in the current or previous bar of any series aborts the whole calculation
            // with null instead of leaving a gap.
            if (closes.get(i)==null || high.get(i)==null || low.get(i)==null || volValues.get(i)==null || closes.get(i - 1)==null || high.get(i-1)==null || low.get(i-1)==null || volValues.get(i-1)==null)
            {
                return null;
            }
            double curVol = volValues.get(i);
            double prevClose, curClose;
            if (weightByPrice)
            {
                // With weightByPrice the comparison uses high + low + 2 × close instead of the
                // close alone. Both sides share the factor 10000, so only the sign of the
                // difference matters. Example: previous 10/8/9 gives 360000 and current 11/9/9
                // gives 380000, so volume is added.
                prevClose = high.get(i-1) * 10000d + low.get(i-1) * 10000d + closes.get(i-1) * 10000d * 2; //high + low + twice the close, scaled by 10000
                curClose = high.get(i) * 10000d + low.get(i) * 10000d + closes.get(i) * 10000d * 2;
            }
            else
            {
                prevClose = closes.get(i-1);
                curClose = closes.get(i);
            }

            double diff = curClose - prevClose;

            // obvIdx always equals i here, so each bar's total lands at its own position.
            if (diff > 0d)
            {
                obvLine[obvIdx] = obvLine[obvIdx - 1] + curVol;

            }
            else if (diff < 0d)
            {
                obvLine[obvIdx] = obvLine[obvIdx - 1] - curVol;
            }
            else
            {
                obvLine[obvIdx] = obvLine[obvIdx - 1];
            }
            obvIdx++;
        }

        ArrayList<Double> listToConvert = new ArrayList<>(Arrays.asList(obvLine));

        TiLine obv = new TiLine(OBVLineKey.Obv.INSTANCE, TiDataSource.createTiLineData(times, listToConvert));

        return new ObvTiData(obv);
    }
}
