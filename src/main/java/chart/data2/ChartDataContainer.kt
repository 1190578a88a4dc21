/*
 * Groups the chart series for one code, interval and time-zone configuration, keyed by name in a
 * HashMap of ChartDataPair. Series are added one key at a time and copied one pair at a time. Date
 * lists and filtered lists come from the pairs. Timestamps are turned into strings with the
 * container's two patterns through the time-zone config, and null input or any formatting failure
 * gives an empty string. Equality and hashing cover the map, the three constructor values and both
 * patterns.
 */
package chart.data2

import chart.time.DisplayTime
import chart.time.TimeZoneConfig
import com.talrotia.chart.library.data.config.Interval
import java.util.Date
import java.util.HashMap
import java.util.Objects

class ChartDataContainer(
    val code: String,
    val interval: Interval,
    val timeZoneType: TimeZoneConfig
) {
    companion object {

    }

    /**
     * addData replaces any existing entry that has the same key.
     */
    val dataPairList: HashMap<String, ChartDataPair> = hashMapOf()
    /**
     * Both patterns start with the same value and can be changed separately: formatDate uses
     * dateFormat, and formatAxisDate uses axisDateFormat.
     */
    var dateFormat: String = "yyyyMMddHHmm"
    var axisDateFormat: String = "yyyyMMddHHmm"

    fun addData(key: String, chartData: ChartData?) {
        // A null chartData still creates an entry, wrapped in a ChartDataPair.
        dataPairList[key] = ChartDataPair(chartData)
    }

    /**
     * The new container shares the code, interval and config objects but gets its own map filled
     * with per-pair copies, so changing the copy's map leaves this one untouched.
     */
    fun copy(): ChartDataContainer {
        return ChartDataContainer(code, interval, timeZoneType).apply {
            dateFormat = this@ChartDataContainer.dateFormat
            axisDateFormat = this@ChartDataContainer.axisDateFormat
            dataPairList.clear()
            this@ChartDataContainer.dataPairList.forEach {
                dataPairList[it.key] = it.value.copy()
            }
        }
    }

    override fun equals(other: Any?): Boolean = this === other || (other is ChartDataContainer &&
        dataPairList == other.dataPairList && code == other.code && interval == other.interval &&
        timeZoneType == other.timeZoneType && dateFormat == other.dateFormat &&
        axisDateFormat == other.axisDateFormat)

    /**
     * With the default pattern, the result is twelve digits: four for the year, then two each for
     * month, day, hour and minute, in the config's zone.
     */
    fun formatAxisDate(time: Long?): String {
        return time?.let {
            runCatching {
                timeZoneType.getSimpleDateFormat(axisDateFormat).format(it)
            }.getOrNull()
        } ?: ""
    }

    fun formatDate(time: Long?): String {
        return time?.let {
            runCatching {
                timeZoneType.getSimpleDateFormat(dateFormat).format(it)
            }.getOrNull()
        } ?: ""
    }

    fun getChartDataPair(key: String): ChartDataPair? {
        return runCatching {
            dataPairList[key]
        }.getOrNull()
    }

    fun getDates(timeZoneType: TimeZoneConfig = this.timeZoneType): List<Date> {
        // With several pairs, the HashMap's iteration order picks which pair supplies the dates,
        // not insertion order. An empty map gives an empty list.
        return dataPairList.values.firstOrNull()?.getDates(timeZoneType) ?: listOf()
    }

    fun getDefaultChartData(): ChartDataPair? {
        return runCatching {
            // Lookup order is "default", then "index", then any pair, and the result is null when
            // the map is empty.
            dataPairList["default"] ?: (dataPairList["index"] ?: dataPairList.values.firstOrNull())
        }.getOrNull()
    }

    /**
     * Uses the same fields as equals, so equal containers hash equally. The map and patterns are
     * mutable, so changing them after the container is put in a hashed collection changes its
     * hash.
     */
    override fun hashCode(): Int = Objects.hash(dataPairList, code, interval, timeZoneType, dateFormat, axisDateFormat)

    fun refreshFilteredList(displayTimeList: List<DisplayTime>) {
        this.dataPairList.values.forEach {
            it.refreshFilteredList(displayTimeList)
        }
    }

    /**
     * Leaves out the map and both patterns.
     */
    override fun toString(): String = "ChartDataContainer(code=$code, interval=$interval, timeZoneType=$timeZoneType)"
}
