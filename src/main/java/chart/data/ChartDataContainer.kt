/*
 * Groups ChartDataPair objects under string keys for one code, interval and time zone. It formats
 * times with the zone's formatter, using two patterns that both start as yyyyMMddHHmm. Filtering
 * is pushed down to every pair through refreshFilteredList.
 */
package chart.data

import app.chart.time.DisplayTime
import app.chart.time.TimeZoneType
import com.talrotia.chart.library.data.config.Interval
import java.util.Date
import java.util.HashMap
import java.util.Objects

class ChartDataContainer(val code: String, val interval: Interval, val timeZoneType: TimeZoneType) {

    companion object {
        const val DEFAULT_FORMAT = "yyyyMMddHHmm"
    }

    val dataPairList = HashMap<String, ChartDataPair>()
    var dateFormat = DEFAULT_FORMAT
    var axisDateFormat = DEFAULT_FORMAT

    fun addData(key: String, chartData: ChartData?) {
        dataPairList[key] = ChartDataPair(chartData)
    }

    /**
     * Each pair is copied through ChartDataPair.copy, so the copy gets its own bar and indicator
     * maps. Every filteredChartData in the copy starts out null until refreshFilteredList is
     * called again.
     */
    fun copy() = ChartDataContainer(code, interval, timeZoneType).apply {
        dateFormat = this@ChartDataContainer.dateFormat
        axisDateFormat = this@ChartDataContainer.axisDateFormat
        dataPairList.clear()
        dataPairList.putAll(this@ChartDataContainer.dataPairList.map {
            it.key to it.value.copy()
        })
    }

    override fun equals(other: Any?) = this === other || (other is ChartDataContainer &&
        dataPairList == other.dataPairList && code == other.code && interval == other.interval &&
        timeZoneType == other.timeZoneType && dateFormat == other.dateFormat &&
        axisDateFormat == other.axisDateFormat)

    /**
     * In both format methods, a null time or any formatting failure yields an empty string rather
     * than an exception.
     */
    fun formatAxisDate(time: Long?): String = time?.run {
        kotlin.runCatching {
            timeZoneType.getSimpleDateFormat(axisDateFormat).format(time)
        }.getOrNull().orEmpty()
    } ?: ""

    fun formatDate(time: Long?): String = time?.run {
        kotlin.runCatching {
            timeZoneType.getSimpleDateFormat(dateFormat).format(time)
        }.getOrNull().orEmpty()
    } ?: ""

    fun getChartDataPair(key: String): ChartDataPair? = kotlin.runCatching {
        dataPairList[key]
    }.getOrNull()

    /**
     * Dates come from whichever pair HashMap iteration yields first, so with several pairs the
     * choice does not follow insertion order.
     */
    fun getDates(timeZoneType: TimeZoneType = this.timeZoneType): List<Date> = dataPairList.values.firstOrNull()?.run {
        getDates(timeZoneType)
    } ?: emptyList()

    /**
     * Lookup tries the "default" key, then "index", then any pair; it returns null only when the
     * container is empty.
     */
    fun getDefaultChartData() = kotlin.runCatching {
        dataPairList["default"]
            ?: dataPairList["index"]
            ?: dataPairList.values.firstOrNull()
    }.getOrNull()

    override fun hashCode() = Objects.hash(
        dataPairList,
        code,
        interval,
        timeZoneType,
        dateFormat,
        axisDateFormat
    )

    fun refreshFilteredList(displayTimeList: List<DisplayTime>) {
        dataPairList.forEach {
            it.value.refreshFilteredList(displayTimeList)
        }
    }


    override fun toString() =
        "ChartDataContainer(code=$code, interval=$interval, timeZoneType=$timeZoneType)"


}
