/*
 * Finds the extremes of chart data visible on an axis. Each method takes the mapper's value range,
 * keeps the items its filterSubList returns, drops those with NaN values and scans the rest. The
 * range methods return a ValueRange of the minimum and maximum, with NaN for any side no item
 * supplied. The find methods return the extreme record's position in the full list with its value,
 * or null. Exceptions are caught: the range methods print them and return what was found so far,
 * and the find methods return null.
 */
package app.chart.label

import com.talrotia.chart.library.data.OriginalChartValues
import chart.data2.TiLine
import chart.data2.TiLineData
import kotlin.math.max
import kotlin.math.min

object RangeCalculator {

    /**
     * 獲取列表中落在 View Width 中的數值範圍
     */
    @JvmStatic
    fun calculateNumberRange(xMapper: AxisMapper, dataList: List<Number>): ValueRange {
        // Both stay NaN when no visible value is a number, and the returned ValueRange then
        // carries NaN.
        var maxValue = Double.NaN
        var minValue = Double.NaN
        try {
            // find max value
            val list = mutableListOf<Number>().apply {
                xMapper.getValueRange().filterSubList(dataList).forEach {
                    if (!it.toDouble().isNaN()) this.add(it)
                }
            }
            // Max and min are found in two separate passes over the filtered list, each starting
            // from its first element, so no sentinel value is needed.
            list.iterator().run {
                if (this.hasNext()) {
                    maxValue = this.next().toDouble()
                    while (this.hasNext())
                        maxValue = maxOf(maxValue, this.next().toDouble())
                }
            }
            list.iterator().run {
                if (this.hasNext()) {
                    minValue = this.next().toDouble()
                    while (this.hasNext())
                        minValue = minOf(minValue, this.next().toDouble())
                }
            }
        } catch (e: Throwable) {
            // Printing instead of rethrowing means a failure after the max pass can return a real
            // maximum with a NaN minimum.
            e.printStackTrace()
        }
        return ValueRange(minValue, maxValue)
    }

    /**
     * 獲取列表中 OriginalChartValues 落在 View Width 中，對應的 Max, Min 的範圍
     */
    @JvmStatic
    fun calculateOriginalChartValueRange(
        xMapper: AxisMapper,
        dataList: List<OriginalChartValues>
    ): ValueRange {
        var maxValue = Double.NaN
        var minValue = Double.NaN
        try {
            // find max value
            val list = mutableListOf<OriginalChartValues>().apply {
                xMapper.getValueRange().filterSubList(dataList).forEach {
                    // A record is kept only if both getMax and getMin are numbers, so the maximum
                    // and minimum come from the same set of records.
                    if (!it.getMax().isNaN() && !it.getMin().isNaN()) this.add(it)
                }
            }
            list.iterator().run {
                if (this.hasNext()) {
                    maxValue = this.next().getMax()
                    while (this.hasNext())
                        maxValue = maxOf(maxValue, this.next().getMax())
                }
            }
            list.iterator().run {
                if (this.hasNext()) {
                    minValue = this.next().getMin()
                    while (this.hasNext())
                        minValue = minOf(minValue, this.next().getMin())
                }
            }
        } catch(e: Throwable) {
            e.printStackTrace()
        }
        return ValueRange(minValue, maxValue)
    }

    /**
     * 獲取各 TiLine 的數據落在 View Width 中，對應的 Max, Min 的範圍
     */
    @JvmStatic
    fun calculateTiDataRange(
        xMapper: AxisMapper,
        data: List<TiLine>
    ): ValueRange {
        var maxValue = Double.NaN
        var minValue = Double.NaN

        try {
            // Each line's extremes are merged into running totals that start as NaN, and a line
            // with no visible numeric value leaves them unchanged. Example: line A [1, 5] and line
            // B [NaN, 3, 8] give min 1 and max 8.
            data.forEach {line->
                // find max value
                val list = mutableListOf<TiLineData>().apply {
                    xMapper.getValueRange().filterSubList(line.dataList).forEach {
                        if (!it.value.isNaN()) this.add(it)
                    }
                }
                list.iterator().run {
                    if (this.hasNext()) {
                        var temp = this.next().value
                        while (this.hasNext())
                            temp = maxOf(temp, this.next().value)
                        // NaN means no earlier line contributed, so the line's own maximum is
                        // taken as is.
                        if(!maxValue.isNaN()) temp = maxOf(maxValue, temp)
                        maxValue = temp
                    }
                }
                list.iterator().run {
                    if (this.hasNext()) {
                        var temp = this.next().value
                        while (this.hasNext())
                            temp = minOf(temp, this.next().value)
                        if(!minValue.isNaN()) temp = minOf(minValue, temp)
                        minValue = temp
                    }
                }
            }
        } catch(e: Throwable) {
            e.printStackTrace()
        }
        return ValueRange(minValue, maxValue)
    }


    /**
     * find max original chart value
     */
    @JvmStatic
    fun findOriginalChartValueWithMaxValue(
        xMapper: AxisMapper,
        dataList: List<OriginalChartValues>,
        isUseCloseValue: Boolean
    ): Pair<Int, Double>? {
        val item =
            findExtremeRecord(xMapper, dataList, isUseCloseValue, isMax = true)
        return if (item != null) {
            // indexOf gives the first position whose element equals the returned record, and that
            // index is reported.
            val index = dataList.indexOf(item)
            // The reported value uses the same field findExtremeRecord compared: close when
            // isUseCloseValue, otherwise high.
            val value = if (isUseCloseValue)
                item.close
            else
                item.high
            index to value
        } else {
            null
        }
    }

    /**
     * find min original chart value
     */
    @JvmStatic
    fun findOriginalChartValueWithMinValue(
        xMapper: AxisMapper,
        dataList: List<OriginalChartValues>,
        isUseCloseValue: Boolean
    ): Pair<Int, Double>? {
        val item =
            findExtremeRecord(xMapper, dataList, isUseCloseValue, isMax = false)
        return if (item != null) {
            val index = dataList.indexOf(item)
            val value = if (isUseCloseValue)
                // For a minimum the low field is reported, or close when isUseCloseValue.
                item.close
            else
                item.low
            index to value
        } else {
            null
        }
    }

    /**
     * 從數據清單中獲取在可查看範圍，選取僅需的紀錄
     *
     * @param isUseCloseValue 是否使用收盤價
     * @param isMax 是否找最大
     */
    private fun findExtremeRecord(
        xMapper: AxisMapper,
        dataList: List<OriginalChartValues>,
        isUseCloseValue: Boolean,
        isMax: Boolean
    ): OriginalChartValues? {
        try {
            // Chooses the compared field: close takes precedence over isMax; otherwise it uses
            // high for a maximum and low for a minimum.
            val supplier: OriginalChartValues.() -> Double = {
                when {
                    isUseCloseValue -> this.close
                    isMax -> this.high
                    else -> this.low
                }
            }
            // 獲取符合 View 可視範圍的紀錄
            val list = mutableListOf<OriginalChartValues>().apply {
                xMapper.getValueRange().filterSubList(dataList).forEach {
                    // 紀錄的值必須是有效值
                    if (!supplier.invoke(it).isNaN())
                        add(it)
                }
            }

            list.iterator().run {
                if (this.hasNext()) {
                    var extreme = this.next()
                    var value = supplier.invoke(extreme)
                    while (this.hasNext()) {
                        val temp = this.next()
                        val tempValue = supplier.invoke(temp)
                        // Comparisons are strict, so on ties the earliest visible record wins;
                        // e.g. highs 4, 7, 7 return the record with the first 7.
                        when {
                            isMax && value.compareTo(tempValue) < 0 -> {
                                extreme = temp
                                value = tempValue
                            }

                            !isMax && value.compareTo(tempValue) > 0 -> {
                                extreme = temp
                                value = tempValue
                            }

                            else -> {}
                        }
                    }
                    // run is inline, so this returns from findExtremeRecord itself rather than
                    // just the lambda; an empty list falls through to null.
                    return extreme
                }
            }
        } catch (_: Throwable) {
        }
        return null
    }
}
