/*
 * Keeps chart lines in a map keyed by LineKey, storing null for lines that are absent.
 */
package app.chart.tiformat

import app.chart.option.LineKey
import app.chart.line.ChartLine

sealed class LineMap<KEY : LineKey>(val lines: HashMap<KEY, ChartLine?> = HashMap()) {
    abstract fun filterData(timeList: List<Long>): LineMap<KEY>

    fun getLine(key: KEY): ChartLine? {
        return lines[key]
    }

    fun getLineList(): List<ChartLine?> {
        // The order follows HashMap iteration, not insertion order.
        return lines.values.toList()
    }
}
