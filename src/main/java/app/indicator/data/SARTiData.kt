/*
 * Wraps one SAR line under SarLineKey.SarLine and can rebuild itself with that line filtered to a
 * given list of times.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.SarLineKey

data class SARTiData(val sarLine: TiLine? = null) : BaseTiData<SarLineKey>() {

    init {
        lines.putAll(
            listOf(
                SarLineKey.SarLine to sarLine
            )
        )
    }

    override fun filterData(timeList: List<Long>): SARTiData {
        return SARTiData(
            getLine(SarLineKey.SarLine)?.filterLine(timeList)
        )
    }
}
