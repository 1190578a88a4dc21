/*
 * Pairs a source ChartData with a filtered view rebuilt from it on request. Equality and hashing
 * look only at the source, so two pairs with different filtered views compare equal.
 */
package chart.data

import app.chart.time.DisplayTime
import app.chart.time.TimeZoneType
import com.talrotia.chart.library.data.OriginalChartValues
import java.text.ParsePosition
import java.util.Calendar
import java.util.Date

class ChartDataPair(val chartData: ChartData? = null) {
    var filteredChartData: ChartData? = null
        private set

    fun copy() = ChartDataPair(chartData?.copy())

    override fun equals(other: Any?) = other is ChartDataPair && chartData == other.chartData

    /**
     * Bar keys are grouped by their yyyyMMdd day in the given zone, and each distinct day becomes
     * one midnight Date, in first-seen key order. For example, bars at 09:00 and 15:00 on the same
     * day produce a single Date. A null chartData gives an empty list.
     */
    fun getDates(timeZoneType: TimeZoneType): List<Date> {
        val dateFormat = timeZoneType.getSimpleDateFormat("yyyyMMdd")
        val result = mutableListOf<Date>()
        val keys = (chartData?.chartDataMap ?: HashMap<Long, OriginalChartValues>()).keys
        val map = keys.groupBy {
            dateFormat.format(Date(it))
        }
        map.keys.forEach { key ->
            // reset the time of day to midnight
            dateFormat.parse(key, ParsePosition(0))?.let { date ->
                timeZoneType.calendar
                    .apply {
                        time = date
                        set(Calendar.HOUR_OF_DAY, 0)
                        set(Calendar.MINUTE, 0)
                        set(Calendar.SECOND, 0)
                        set(Calendar.MILLISECOND, 0)
                    }
                    .let { result.add(it.time) }
            }
        }
        return result
    }

    override fun hashCode(): Int = chartData?.hashCode() ?: 0

    /**
     * If the source data is null or filtering fails, filteredChartData becomes null.
     */
    internal fun refreshFilteredList(displayTimeList: List<DisplayTime>) {
        filteredChartData = chartData?.generateFilteredData(displayTimeList)
    }

    override fun toString(): String {
        return "InternalChartDataPair(chartData=$chartData)"
    }

}
