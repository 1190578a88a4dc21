/*
 * Holds one line's time-stamped values under a LineKey. filterLine realigns the line to a given
 * list of times, getLastValidIndex finds the last non-NaN point, and getValues drops the times.
 */
package chart.data2

import chart.key.LineKey

data class TiLine(val lineKey: LineKey, val dataList: List<TiLineData>) {
    fun filterLine(timeList: List<Long>): TiLine {
        // Example: data at times 1 and 3 with timeList [1, 2, 3] gives values [v1, NaN, v3]; with
        // duplicate times, the first match wins.
        val filteredDataList = timeList
            .map { timeLong -> dataList.firstOrNull { data -> data.time == timeLong } }
            .map { tiLineData -> tiLineData?.value ?: Double.NaN }
            .mapIndexed { idx, value -> TiLineData(timeList[idx], value) }
        return TiLine(lineKey, filteredDataList)
    }

    fun getLastValidIndex(): Int {
        for (idx in dataList.size - 1 downTo 0) {
            if (!dataList[idx].value.isNaN()) return idx
        }
        return -1
    }

    fun getValues(): List<Double> {
        return dataList.map { data -> data.value }
    }
}
