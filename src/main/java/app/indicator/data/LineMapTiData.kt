/*
 * Holds an indicator's output lines in a key-to-line map that subclasses fill at construction and
 * can rebuild filtered to given times.
 */
package app.indicator.data

import chart.data2.TiLine
import chart.key.LineKey

sealed class LineMapTiData<KEY : LineKey>(
    val lines: HashMap<KEY, TiLine?> = hashMapOf()
) {
    fun getLine(key: KEY): TiLine? = lines[key]

    /**
     * Order follows HashMap iteration, not key declaration, and null lines are included.
     */
    fun getLinesList(): List<TiLine?> {
        return lines.values.toList()
    }

    abstract fun filterData(timeList: List<Long>): LineMapTiData<KEY>
}
