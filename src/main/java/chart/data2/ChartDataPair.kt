/*
 * Pairs a chart data instance with a filtered view derived from it by refreshFilteredList, and
 * turns its time keys into a list of distinct days. Equality, hashing and copy look only at
 * chartData, so the filtered view is ignored there and a copy starts with none.
 */
package chart.data2

import chart.time.DisplayTime
import chart.time.TimeZoneConfig
import java.text.ParsePosition
import java.util.Calendar
import java.util.Date

class ChartDataPair(val chartData: ChartData? = null) {

    var filteredChartData: ChartData? = null
        private set

    fun copy() = ChartDataPair(
        chartData = chartData?.copy()
    )

    override fun equals(other: Any?): Boolean {
        return other is ChartDataPair && chartData == other.chartData
    }

    /**
     * Each key is formatted to a year-month-day string in the given zone, duplicates collapse in
     * first-seen order, and each day is parsed back and set to midnight, so several keys within
     * one day give a single date.
     */
    fun getDates(timeZoneType: TimeZoneConfig): List<Date> {
        val format = timeZoneType.getSimpleDateFormat("yyyyMMdd")
        return (chartData?.chartDataMap ?: hashMapOf())
            .keys
            .groupBy {
                format.format(Date(it))
            }
            .keys
            .filterNotNull()
            .mapNotNull {
                format.parse(it, ParsePosition(0))
            }.map {
                timeZoneType.calendar.apply {
                    time = it
                    this[Calendar.HOUR_OF_DAY] = 0
                    this[Calendar.MINUTE] = 0
                    this[Calendar.SECOND] = 0
                    this[Calendar.MILLISECOND] = 0
                }.time
            }
    }

    override fun hashCode(): Int {
        return chartData?.hashCode() ?: 0
    }

    internal fun refreshFilteredList(displayTimeList: List<DisplayTime>) {
        filteredChartData = chartData?.generateFilteredData(displayTimeList)
    }

    override fun toString(): String {
        return "InternalChartDataPair(chartData=$chartData)"
    }
}
