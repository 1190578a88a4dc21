/*
 * Pairs an RSI line with its SMA line under RsiLineKey entries and can produce a time-filtered
 * copy.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.RsiLineKey

data class RSITiData(
    val rsiLine: TiLine? = null,
    val smaLine: TiLine? = null,
) : KeyedTiData<RsiLineKey>() {
    /**
     * Both keys are stored even when a line is null.
     */
    init {
        lines.putAll(
            listOf(
                RsiLineKey.RsiLine to rsiLine,
                RsiLineKey.SmaLine to smaLine,
            )
        )
    }

    /**
     * A null line stays null; present lines share one timeList.
     */
    override fun filterData(timeList: List<Long>): RSITiData {
        return RSITiData(
            getLine(RsiLineKey.RsiLine)?.filterLine(timeList),
            getLine(RsiLineKey.SmaLine)?.filterLine(timeList)
        )
    }
}
