/*
 * Turns comma-separated price lines into chart data for one instrument code and interval. Lines
 * are sorted by their leading timestamp and then split into fields. Each one's time may be
 * realigned for intraday intervals, and its open, high, low, close and volume are read by column
 * position. Lines that share a time are merged into one bar. buildChartData produces the bars,
 * createChartData wraps them in a container under the "default" key, and
 * specialHandlingForYearDralaNix rolls that default series up into one bar per calendar year.
 */
package app.chart.stream

import chart.data2.ChartData
import chart.data2.ChartDataContainer
import chart.time.TimeGrouper
import chart.time.TimeZoneConfig
import app.chart2.ChartDataUtils
import com.dorravio.android.talrotia.chart.formatter.RawDataFormatter
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.library.android.util.CommonUtils
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern
import kotlin.math.max
import kotlin.math.min

object ChartDataParser {

    /**
     * Convenience overload that expects every column in the line, passing all Column entries in
     * enum order.
     */
    @JvmStatic
    fun createChartData(
        code: String,
        interval: Interval,
        response: List<String>?,
    ): ChartDataContainer? = createChartData(code, interval, response, RawDataFormatter.Column.entries)

     /**
      * Returns null only for a null response; an empty list yields empty ChartData with maxTime 0.
      * The running last* fields carry one line's values into the merge step, and lastTime holds
      * the key of the bar written most recently.
      */
     fun buildChartData(
        code: String,
        interval: Interval,
        response: List<String>?,
        columns: List<RawDataFormatter.Column>,
    ): ChartData? {
        if (response == null) return null
        val reqInterval = ChartDataUtils.getCorrectInterval(code, interval)
        val pattern = Pattern.compile(",")
        var maxTime: Long = 0
        var lastTime: Long = 0
        var lastOpen = Double.NaN
        var lastHigh = Double.NaN
        var lastLow = Double.NaN
        var lastClose = Double.NaN
        var lastVolume: Long = 0

        val origiValuesList = linkedMapOf<Long, OriginalChartValues>()
        val tz = TimeZoneConfig.getTimeZoneType(code)
        val dateGroup: TimeGrouper = interval.getTimeGrouper(tz)
        val sdf: SimpleDateFormat = interval.getTimeFormat(tz)

        // Sorting first lets lines with equal times sit next to each other, which the lastTime
        // merge relies on.
        val sortedResponse = response.sortedWith { a, b ->
            compareByFunction({ s1, s2 -> compareTimestamps(s1, s2) }, a, b)
        }

        sortedResponse.forEachIndexed { index, line ->
            val splitData = pattern.split(line).let { if (it.isEmpty()) null else it }
            splitData?.let {
                val lastIndex = sortedResponse.size-1
                    val valueTime = (it.getOrNull(0)?.toLongOrNull() ?: System.currentTimeMillis()).also { dateGroup.group(it) }
                    val isUSStock = ChartDataUtils.isUSStockIndex(code)
                    // Realignment applies only to minute intervals on non-forex codes; a US stock
                    // index is realigned only when its time is off an interval boundary. For
                    // example, a US time divisible by interval.getTime() keeps its raw value.
                    val time = if (interval.isMin() && !ChartDataUtils.isForexStock(code) && (!isUSStock || (isUSStock && valueTime % interval.getTime() != 0L))) {
                        val today = ChartDataUtils.getToday(code)?.toLongOrNull()
                        if (today != null) {
                            val timeStr = sdf.format(Date(valueTime)).let { if (isUSStock) it else ChartDataUtils.getDay_cal_00_to_06(sdf, it) }
                            // The first eight characters of the formatted time, read as a number,
                            // are compared with today's value. Only bars from today or later are
                            // reformatted through DateFormat4HS and parsed again; a failed parse
                            // gives time 0.
                            if (timeStr.substring(0, 8).toLongOrNull()?.let { day -> day >= today } == true) {
                                sdf.parse(ChartDataUtils.DateFormat4HS(code, sdf.format(Date(valueTime)), reqInterval), ParsePosition(0))?.time ?: 0L
                            } else {
                                valueTime
                            }
                        } else {
                            valueTime
                        }
                    } else {
                        valueTime
                    }
                    var dataIndex = 0
                    // Lines with fewer than columns.size + 1 fields are skipped entirely, so they
                    // change neither the bars, lastTime nor maxTime.
                    if (it.size >= columns.size + 1) {
                        // dataIndex advances only for selected columns, so fields must follow enum
                        // order. With columns [OPEN, CLOSE], field 1 is open and field 2 is close,
                        // while high and low become NaN and volume becomes 0.
                        RawDataFormatter.Column.entries.forEach { col ->
                            if (columns.contains(col)) {
                                dataIndex++
                                when (col) {
                                    RawDataFormatter.Column.OPEN -> lastOpen = it.getOrNull(dataIndex)?.toDoubleOrNull() ?: Double.NaN
                                    RawDataFormatter.Column.HIGH -> lastHigh = it.getOrNull(dataIndex)?.toDoubleOrNull() ?: Double.NaN
                                    RawDataFormatter.Column.LOW -> lastLow = it.getOrNull(dataIndex)?.toDoubleOrNull() ?: Double.NaN
                                    RawDataFormatter.Column.CLOSE -> lastClose = it.getOrNull(dataIndex)?.toDoubleOrNull() ?: Double.NaN
                                    // The size check above keeps this direct index in range. A
                                    // fractional volume is cut at the dot, so "123.9" becomes 123,
                                    // and a non-numeric value becomes 0.
                                    RawDataFormatter.Column.VOLUME -> lastVolume = it[dataIndex].let { v -> if (v.contains(".")) v.split(".")[0] else v }.toLongOrNull() ?: 0L
                                }
                            } else {
                                when (col) {
                                    RawDataFormatter.Column.OPEN -> lastOpen = Double.NaN
                                    RawDataFormatter.Column.HIGH -> lastHigh = Double.NaN
                                    RawDataFormatter.Column.LOW -> lastLow = Double.NaN
                                    RawDataFormatter.Column.CLOSE -> lastClose = Double.NaN
                                    RawDataFormatter.Column.VOLUME -> lastVolume = 0L
                                }
                            }
                        }
                        // A new key starts a bar. Only adjacent lines with the same aligned time
                        // merge, and the first line never merges unless its time is 0.
                        if (lastTime != time) {
                            // The final line stores its raw valueTime inside the bar, although the
                            // bar is still keyed by the aligned time.
                            origiValuesList[time] = OriginalChartValues(if (index == lastIndex) valueTime else time, lastOpen, lastHigh, lastLow, lastClose, lastVolume)
                        } else {
                            // Merging keeps the first line's open, widens high and low, and takes
                            // the newest close.
                            origiValuesList[time]?.let { last ->
                                last.high = max(last.high, lastHigh)
                                last.low = min(last.low, lastLow)
                                last.close = lastClose
                                val isUSTestAccount = CommonUtils.isStreamingRightAvailable()
                                // Volume is normally replaced by the newest line's value. It is
                                // added to the existing total only on the final line of a day,
                                // week or month interval when isStreamingRightAvailable is false.
                                last.volume = if (interval.isDayWeekMonth() && !isUSTestAccount && index == lastIndex) lastVolume + last.volume else lastVolume
                                origiValuesList[time] = last
                            }
                        }
                        // maxTime ends as the raw time of the last accepted line, not its aligned
                        // key.
                        maxTime = valueTime
                        lastTime = time
                    }
            }
        }
        return ChartData(origiValuesList).also{
            it.maxTime = maxTime
        }
    }

    @JvmStatic
    fun createChartData(
        code: String,
        interval: Interval,
        response: List<String>?,
        columns: List<RawDataFormatter.Column>,
    ): ChartDataContainer? {
        // A null response gives a null container; otherwise the container carries the code's time
        // zone and the interval's display pattern.
        return buildChartData(code,interval,response,columns)?.let { chartData ->
            ChartDataContainer(
                code,
                interval,
                TimeZoneConfig.getTimeZoneType(code)
            ).also{
                it.dateFormat = interval.getDisplayTimePattern()
                // Stored under "default", the key specialHandlingForYearDralaNix reads back.
                it.addData("default", chartData)}
        }
    }

    // Orders raw lines by their leading timestamp field; lines without one count as time 0.
    private fun compareTimestamps(s1: String, s2: String): Int {
        return try {
            // Only the text before the first comma is compared; a non-numeric prefix counts as 0.
            val time1 = if (s1.contains(",")) s1.substring(0, s1.indexOf(",")).toLongOrNull() ?: 0L else 0L
            val time2 = if (s2.contains(",")) s2.substring(0, s2.indexOf(",")).toLongOrNull() ?: 0L else 0L
            time1.compareTo(time2)
        } catch (t: Throwable) {
            // Any failure makes the two lines compare as equal, leaving their order to the stable
            // sort.
            0
        }
    }

    /**
     * Applies the given two-argument comparator to the pair and returns its result unchanged.
     */
    fun <T> compareByFunction(selector: (T, T) -> Int, value1: T, value2: T): Int {
        return selector(value1, value2)
    }

    /**
     * Returns null when the container or its default series is absent. Otherwise it returns a copy
     * whose default series holds one bar per calendar year, computed in the container's time zone.
     */
    @JvmStatic
    fun specialHandlingForYearDralaNix(chartData: ChartDataContainer?) : ChartDataContainer? {
        chartData?.getDefaultChartData()?.chartData?.let {
            val reportChartData = chartData.copy()
            val monthlyData = linkedMapOf<Long, OriginalChartValues>()
            // groupBy keeps years in the order their first key appears, which follows the source
            // map's insertion order.
            val groupedData = it.getKeys().groupBy { date ->
                val calendar = chartData.timeZoneType.calendar
                calendar.timeInMillis = date
                calendar.get(Calendar.YEAR)
            }

            groupedData.forEach { (year, dates) ->
                var connectedTime: Long = 0
                var startTime: Long = 0
                var volume: Long = 0
                var high = Double.NaN
                var close = Double.NaN
                var open = Double.NaN
                var low = Double.NaN
                dates.forEachIndexed { index, date ->
                    it.chartDataMap[date]?.let { value ->
                        if(index == 0) {
                            open = value.open
                        }
                        // NaN is replaced only while the running value is still unset. After that,
                        // max and min fold in each bar.
                        high = if(high.isNaN()) value.high else max(high,value.high)
                        low = if(low.isNaN()) value.low else min(low,value.low)
                        if(index == dates.size - 1){
                            close = value.close
                        }
                        connectedTime = date
                        volume += value.volume
                        startTime = value.time
                    }
                }

                // Each year's bar is keyed by its last date and takes that entry's time, with
                // the year's summed volume.
                monthlyData[connectedTime] = OriginalChartValues(startTime, open, high, low, close, volume)
            }

            // This replaces the copy's "default" series with the yearly bars.
            reportChartData.addData("default", ChartData(monthlyData))
            return reportChartData
        }
        return null
    }
}
