/*
 * Builds ChartData bars one minute apart, each given its close, close plus one, close minus one,
 * the close again and volume 100. It passes indicator states to TiDataFormatter.calculateTiData
 * and looks up each result by its state object. Lines are compared point by point, with NaN where
 * an indicator has too few bars. The comments beside each assertion derive the expected values by
 * hand.
 */
package app.indicator.data

import app.indicator.state.BBState
import app.indicator.state.MACDState
import app.indicator.state.RsiState
import app.indicator.state.SmaState
import chart.data2.ChartData
import chart.key.BBLineKey
import chart.key.MACDLineKey
import chart.key.RsiLineKey
import chart.key.SmaLineKey
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Indicator values the chart draws, computed by TiDataFormatter over six bars. */
@RunWith(RobolectricTestRunner::class)
class TiDataFormatterTest {

    private val closes = listOf(10.0, 11.0, 12.0, 11.0, 13.0, 14.0)

    /**
     * Time keys step by 60 000 ms, and the same value fills both time arguments.
     */
    private fun bars() = ChartData().apply {
        closes.forEachIndexed { i, c -> updateData(i * 60_000L, i * 60_000L, c, c + 1, c - 1, c, 100L) }
    }

    /**
     * NaN never equals NaN, so NaN points are checked with isNaN and the others within 1e-9; the
     * index in the message shows which point failed.
     */
    private fun assertLine(expected: List<Double>, actual: List<Double>?) {
        assertEquals(expected.size, actual!!.size)
        expected.forEachIndexed { i, e ->
            if (e.isNaN()) assertTrue("index $i", actual[i].isNaN()) else assertEquals("index $i", e, actual[i], 1e-9)
        }
    }

    @Test
    fun movingAverageRsiAndMacdOverBars() = runBlocking {
        // Only the first period, 3, shapes the asserted line.
        val sma = SmaState(true, 3, 20, 50, 100, true, false, false, false)
        val rsi = RsiState(true, 3, false, 5)
        val macd = MACDState(true, 3, 7, 3)

        val result = TiDataFormatter.calculateTiData(bars(), listOf(sma, rsi, macd))

        // SMA(3): (10+11+12)/3 = 11, (11+12+11)/3 = 34/3, (12+11+13)/3 = 12, (11+13+14)/3 = 38/3.
        assertLine(listOf(Double.NaN, Double.NaN, 11.0, 34.0 / 3, 12.0, 38.0 / 3),
            (result[sma] as SMATiData).getLine(SmaLineKey.Line1)!!.getValues())

        // RSI(3): first window 10,11,12,11 gives up 2, down 1 -> avgUp 2/3, avgDown 1/3, RSI 100-100/(1+2) = 66.67.
        // Bar 13 (+2): avgUp (2/3*2+2)/3 = 10/9, avgDown (1/3*2)/3 = 2/9 -> RS 5 -> 100-100/6 = 83.33.
        // Bar 14 (+1): avgUp (10/9*2+1)/3 = 29/27, avgDown (2/9*2)/3 = 4/27 -> RS 7.25 -> 100-100/8.25 = 87.88.
        assertLine(listOf(Double.NaN, Double.NaN, Double.NaN, 200.0 / 3, 250.0 / 3, 100 - 100 / 8.25),
            (result[rsi] as RSITiData).getLine(RsiLineKey.RsiLine)!!.getValues())

        // MACD(3,7,3): EMAs seeded with the first close, weights 2/(n+1) = 0.5 and 0.25.
        // fast: 10, 10.5, 11.25, 11.125, 12.0625, 13.03125
        // slow: 10, 10.25, 10.6875, 10.765625, 11.32421875, 11.9931640625
        // DIF = fast - slow from bar 1: 0.25, 0.5625, 0.359375, 0.73828125, 1.0380859375
        // DEA = EMA(0.5) of DIF seeded at bar 1: 0.25, 0.40625, 0.3828125, 0.560546875, 0.79931640625
        // bars = DIF - DEA from bar 2: 0.15625, -0.0234375, 0.177734375, 0.23876953125
        val macdData = result[macd] as MacdTiData
        // Macd1 matches DIF and Macd2 matches DEA from the worked values; both start at bar 1,
        // while Diff starts at bar 2.
        assertLine(listOf(Double.NaN, 0.25, 0.5625, 0.359375, 0.73828125, 1.0380859375),
            macdData.getLine(MACDLineKey.Macd1)!!.getValues())
        assertLine(listOf(Double.NaN, 0.25, 0.40625, 0.3828125, 0.560546875, 0.79931640625),
            macdData.getLine(MACDLineKey.Macd2)!!.getValues())
        assertLine(listOf(Double.NaN, Double.NaN, 0.15625, -0.0234375, 0.177734375, 0.23876953125),
            macdData.getLine(MACDLineKey.Diff)!!.getValues())
    }

    /** RSI(1) over closes 10, 9, 10, 11; a bar with only gains reads 100, it read 0 (oversold). */
    @Test
    fun rsiOfABarWithOnlyGainsIsHundred() = runBlocking {
        // With period 1 each point depends on one change: 10 to 9 is a pure loss and reads 0, and
        // each rise reads 100.
        val rsi = RsiState(true, 1, false, 5)
        val data = ChartData().apply {
            listOf(10.0, 9.0, 10.0, 11.0).forEachIndexed { i, c -> updateData(i * 60_000L, i * 60_000L, c, c + 1, c - 1, c, 100L) }
        }
        assertLine(listOf(Double.NaN, 0.0, 100.0, 100.0),
            (TiDataFormatter.calculateTiData(data, listOf(rsi))[rsi] as RSITiData).getLine(RsiLineKey.RsiLine)!!.getValues())
    }

    @Test
    fun bollingerBandsPutTheUpperBandOverTheMiddleOverTheLower() = runBlocking {
        // A period of 3 with bands at 2.0 standard deviations.
        val bb = BBState(true, 3, 2.0)
        val data = TiDataFormatter.calculateTiData(bars(), listOf(bb))[bb] as BBTiData
        // Last bar: typical prices 11, 13, 14 -> middle 38/3, upper/lower 38/3 +/- 2 * SD (population, sqrt(14)/3).
        val upper = data.getLine(BBLineKey.Upper)!!.getValues().last()
        val middle = data.getLine(BBLineKey.Middle)!!.getValues().last()
        val lower = data.getLine(BBLineKey.Lower)!!.getValues().last()
        assertEquals(38.0 / 3, middle, 1e-9)
        // Only the middle is checked exactly; the bands are checked just for order above and below
        // it.
        assertTrue("$upper > $middle > $lower", upper > middle && middle > lower)
    }
}
