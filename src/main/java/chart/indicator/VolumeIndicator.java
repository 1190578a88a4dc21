/*
 * Converts a volume series to doubles for a volume line. When showMa is set, it adds a simple
 * moving average of volume over volMaPeriod bars from SmaIndicator.calcSMA. Both lines are
 * returned in VOLTiData, with the average line null when it is not requested.
 */
package chart.indicator;

import app.indicator.data.VOLTiData;
import chart.data2.TiLine;
import chart.key.VolMarker;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class VolumeIndicator
{
    public static VOLTiData calculateVol(List<Long> times, List<Long> volValues, boolean showMa, int fontSize, int volMaPeriod)
    {
        int quoteCount = volValues.size();
        if (quoteCount <= 0)
        {
            return null;
        }

        List<Double> volData = new ArrayList<>();
        for (int i = 0; i < quoteCount; i++)
        {
            // Each Long passes through its string form to a double, so volData holds no nulls.
            volData.add(i, Double.parseDouble(volValues.get(i).toString()));
        }

        TiLine volLine = new TiLine(VolMarker.Vol.INSTANCE, TiDataSource.createTiLineData(times, volData));

        TiLine volMaLine = null;
        if (showMa)
        {
            Double[] smaLine = new Double[quoteCount];
            Double[] smaInput = new Double[quoteCount];
            for (int i = 0; i < quoteCount; i++)
            {
                smaInput[i] = volData.get(i);
            }

            // Because volData has no nulls, startIdx is 0 whenever there is data.
            int startIdx = -1;
            for (int i = 0; i < quoteCount; i++)
            {
                if (smaInput[i] != null)
                {
                    startIdx = i;
                    break;
                }
            }
            if (startIdx != -1)
            {
                // The result of calcSMA is ignored. With fewer than volMaPeriod bars, smaLine
                // stays all null and the average line is still returned; otherwise its first
                // volMaPeriod − 1 slots stay null.
                SmaIndicator.calcSMA(smaInput, smaLine, quoteCount, startIdx, volMaPeriod);
            }

            volMaLine = new TiLine(VolMarker.Sma.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(smaLine))));
        }

        return new VOLTiData(volLine, volMaLine);
    }
}
