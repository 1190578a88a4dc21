/*
 * Computes a relative strength index with Wilder-style smoothing and, if requested, a simple
 * moving average of it. A seed window of rsiPeriod price changes slides forward until it contains
 * some loss. Its summed gains and losses, each divided by rsiPeriod, give the first RSI at the
 * window's last bar. Each later bar then updates the averages, weighting the old average by
 * rsiPeriod − 1 and the new change by 1. The average line is delegated to SmaIndicator.calcSMA,
 * starting at the first non-null RSI.
 */
package chart.indicator;

import app.indicator.data.RSITiData;
import chart.data2.TiLine;
import chart.key.RsiLineKey;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RsiIndicator
{
    public static RSITiData calculateRsi(List<Long> times, List<Double> prices, boolean withSma, int rsiPeriod, int smaPeriod)
    {
        int quoteCount = prices.size();

        // rsiPeriod changes need rsiPeriod + 1 prices.
        if (quoteCount < rsiPeriod + 1)
        {
            return null;
        }

        Double[] rsiLine = new Double[quoteCount];
        Double[] smaLine = new Double[quoteCount];

        // avgTo is the number of seed windows that fit, since a window starting at rsiIdx reads
        // prices up to rsiIdx + rsiPeriod.
        int avgTo = quoteCount - rsiPeriod;

        int rsiIdx = 0;

        double avgUp = 0;
        double avgDown = 0;
        double last = 0;
        // Windows with no down move are skipped, because avgDown of zero would divide by zero in
        // the first RSI. When the loop breaks, last holds the window's final price for the
        // smoothing loop.
        for (rsiIdx = 0; rsiIdx < avgTo; rsiIdx++)
        {
            avgUp = 0;
            avgDown = 0;

            if (prices.get(rsiIdx) == null)
            {
                return null;
            }
            last = prices.get(rsiIdx);

            for (int i = 1; i <= rsiPeriod; i++)
            {
                if (prices.get(rsiIdx + i) == null)
                {
                    return null;
                }
                double num = prices.get(rsiIdx + i);
                if (num >= last)
                {
                    avgUp = avgUp + (num - last);
                }
                else
                {
                    avgDown = avgDown + (last - num);
                }

                last = num;
            }

            if (avgDown != 0)
            { // There is some loss within the period, valid value may be calculated
                break;
            }
        }
        // No window had any loss, so no RSI line is produced.
        if (rsiIdx >= avgTo)
        {
            return null;
        }

        avgUp /= rsiPeriod;
        avgDown /= rsiPeriod;

        // The first RSI falls on the seed window's last bar, and earlier slots stay null. Example:
        // rsiPeriod 14 with a loss in the first window puts the first value at index 14.
        rsiIdx += rsiPeriod;
        rsiLine[rsiIdx] = (100d - 100d / (1d + (avgUp / avgDown)));

        rsiIdx++;

        for (int i = rsiIdx; i <= quoteCount - 1; i++)
        {
            if (prices.get(i) == null)
            {
                return null;
            }
            double num = prices.get(i);

            // Example with rsiPeriod 14, avgUp 1.0 and a rise of 2.8: curUp = 13 + 2.8 = 15.8, so
            // the new avgUp is 15.8 / 14 ≈ 1.1286.
            double curUp = avgUp * (rsiPeriod - 1);
            double curDown = avgDown * (rsiPeriod - 1);
            if (num >= last)
            {
                curUp += num - last;
            }
            else
            {
                curDown += last - num;
            }

            last = num;

            avgUp = curUp / rsiPeriod;
            avgDown = curDown / rsiPeriod;
            if (avgDown == 0)
            {
                // With no losses the RSI is 100, or 0 if there was no movement at all.
                rsiLine[i] = avgUp == 0 ? 0d : 100d;
            }
            else
            {
                rsiLine[i] = (100d - 100d / (1d + (avgUp / avgDown)));
            }
        }

        TiLine rsi = new TiLine(RsiLineKey.RsiLine.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(rsiLine).subList(0, quoteCount))));

        TiLine sma = null;
        if (withSma)
        {
            int smaIdx = -1;
            for (int i = 0; i < quoteCount; i++)
            {
                if (rsiLine[i] != null)
                {
                    smaIdx = i;
                    break;
                }
            }

            // The result of calcSMA is ignored. When it cannot compute, smaLine keeps nulls
            // wherever nothing was written, and the average line is still returned.
            if (smaIdx != -1)
            {
                SmaIndicator.calcSMA(rsiLine, smaLine, quoteCount, smaIdx, smaPeriod);
            }

            sma = new TiLine(RsiLineKey.SmaLine.INSTANCE, TiDataSource.createTiLineData(times, new ArrayList<>(Arrays.asList(smaLine).subList(0, quoteCount))));
        }

        return new RSITiData(rsi, sma);
    }
}
