/*
 * Computes a parabolic stop-and-reverse line from highs and lows. calculateSAR copies the lists
 * into a [bar][high, low] array and a zero-filled output buffer, and computeSar fills that buffer
 * in place. computeSar takes the initial trend from the first change in the highs. It then moves
 * the stop toward an extreme point by a factor that grows by 0.02 on each new extreme, up to
 * maxStep, and reverses direction when price crosses the stop. The buffer is boxed into a list for
 * a one-line SARTiData.
 */
package chart.indicator;

import app.indicator.data.SARTiData;
import chart.data2.TiLine;
import chart.key.SarLineKey;
import java.util.ArrayList;
import java.util.List;

public class SarIndicator
{
    /**
     * hilo[i][0] is the high and hilo[i][1] the low of bar i. out needs at least length entries,
     * all starting at zero, because leading bars that were never written are found by being zero.
     */
    private static void computeSar(double maxStep, double step, double[][] hilo, double[] out, int length)
    {
        if (length < 2)
        {
            return;
        }

        // After each step, longEntryPrice holds the latest bar and shortEntryPrice the bar before
        // it.
        double[] longEntryPrice = hilo[0];
        double[] shortEntryPrice = null;
        double curStep = step;
        int slope = 0;
        double sar;
        double ep;

        int cursor = 0;

        // the initial trend is taken from the first change in the highs
        while ((slope == 0) && (++cursor < length - 2))
        {
            double[] currentPrice = hilo[cursor];
            // A difference in highs larger than 1e-6 sets the trend up or down. Smaller
            // differences count as no change, and the scan goes on.
            if (currentPrice[0] - longEntryPrice[0] > 1e-6)
            {
                slope = 1;
                shortEntryPrice = longEntryPrice;
            }
            else if (currentPrice[0] - longEntryPrice[0] < -1e-6)
            {
                slope = -1;
                shortEntryPrice = longEntryPrice;
            }
            else
            {
                shortEntryPrice = longEntryPrice;
            }

            longEntryPrice = currentPrice;
        }

        // If the highs do not change before the last two bars, or length is 2 so the scan never
        // runs, out stays all zero.
        if (cursor == length - 2 || shortEntryPrice == null)
        {
            return;
        }

        // In an uptrend the stop starts at the lower of the last two lows and the extreme point at
        // the higher of the last two highs. A downtrend mirrors this.
        if (slope > 0)
        {
            sar = PriceMath.min(longEntryPrice[1], shortEntryPrice[1]);
            ep = PriceMath.max(longEntryPrice[0], shortEntryPrice[0]);
        }
        else
        {
            sar = PriceMath.max(longEntryPrice[0], shortEntryPrice[0]);
            ep = PriceMath.min(longEntryPrice[1], shortEntryPrice[1]);
        }

        out[cursor] = sar;

        while (++cursor < length)
        {
            final double[] currentPrice = hilo[cursor];
            // Example: sar 10, ep 12 and curStep 0.02 give nextSar 10.04.
            final double nextSar = sar + ((ep - sar) * curStep);

            if (slope < 0)
            {
                // The downtrend holds while the projected stop is at or above this bar's high.
                // Otherwise the trend reverses.
                if (nextSar >= currentPrice[0])
                {
                    sar = nextSar;

                    if (longEntryPrice == null || shortEntryPrice == null)
                    {
                        return;
                    }

                    // The stop is lifted to PriceMath.max of itself and the two previous highs, so
                    // it is not placed inside their range.
                    sar = PriceMath.max(sar, longEntryPrice[0], shortEntryPrice[0]);

                    final double nextEp = PriceMath.min(ep, currentPrice[1]);

                    // The factor grows by a fixed 0.02 only when nextEp differs from ep per
                    // PriceMath.dEqual, whatever step was passed in, and is capped at maxStep.
                    if (!PriceMath.dEqual(nextEp, ep))
                    {
                        curStep += 0.02;
                    }

                    if (curStep > maxStep)
                    {
                        curStep = maxStep;
                    }

                    ep = nextEp;
                }
                else
                {
                    // On reversal the old extreme point becomes the stop, this bar's high becomes
                    // the new extreme, and the factor resets to step.
                    sar = ep;
                    ep = currentPrice[0];
                    curStep = step;
                    slope = -slope;
                }
            }
            else
            {
                if (nextSar <= currentPrice[1])
                {
                    sar = nextSar;

                    sar = PriceMath.min(sar, longEntryPrice[1], shortEntryPrice[1]);

                    final double nextEp = PriceMath.max(ep, currentPrice[0]);

                    if (!PriceMath.dEqual(nextEp, ep))
                    {
                        curStep += 0.02;
                    }
                    if (curStep > maxStep)
                    {
                        curStep = maxStep;
                    }
                    ep = nextEp;
                }
                else
                {
                    sar = ep;
                    ep = currentPrice[1];
                    curStep = step;
                    slope = -slope;
                }
            }
            // Each bar's value is written after its trend decision, then the two-bar history
            // shifts forward.
            out[cursor] = sar;

            shortEntryPrice = longEntryPrice;
            longEntryPrice = currentPrice;
        }

        // leading unset values take the first computed value
        int nonNan = 0;
        // Bars before the first computed value are still zero and take that value. Example: {0, 0,
        // 9.5, 9.6} becomes {9.5, 9.5, 9.5, 9.6}.
        while (PriceMath.dEqual(out[nonNan], 0))
        {
            nonNan++;
        }

        for (int i = 0; i < nonNan; i++)
        {
            out[i] = out[nonNan];
        }
    }

    public static SARTiData calculateSAR(List<Long> times, List<Double> high, List<Double> low, double incrMax, double start)
    {
        int quoteCount = high.size();

        double[] out = new double[(quoteCount)];

        double[][] hilo = new double[quoteCount][2];
        for (int i = 0; i < quoteCount; i++)
        {
            // high.size() sets the bar count, so low needs at least as many entries.
            hilo[i][0] = high.get(i);
            hilo[i][1] = low.get(i);
        }

        computeSar(incrMax, start, hilo, out, quoteCount);

        List<Double> sarValues = new ArrayList<>();
        for (int i = 0; i < quoteCount; i++)
        {
            sarValues.add(out[i]);
        }

        TiLine sar = new TiLine(SarLineKey.SarLine.INSTANCE, TiDataSource.createTiLineData(times, sarValues));

        return new SARTiData(sar);
    }
}
