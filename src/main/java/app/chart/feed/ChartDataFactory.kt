/*
 * Turns comma-separated text lines into candle maps keyed by time, and wraps them in a
 * ChartDataContainer under the "default" key. Both createChartData overloads send lines through
 * buildChartData. That method sorts the lines by their leading timestamp, reads the value columns
 * by position and may move minute-bar times onto an interval slot. It then folds consecutive lines
 * that land on the same slot time into one candle. specialHandlingForYearDralaNix takes an
 * existing container and rolls its default data up into one candle per calendar year.
 */
package app.chart.feed

import chartdata.ChartData
import chart.data2.ChartDataContainer
import charttime.TimeGrouper
import app.chart.time.TimeZoneType
import app.chart2.ChartDataUtils
import com.dorravio.android.talrotia.chart.formatter.RawDataFormatter.Column
import com.talrotia.chart.library.data.OriginalChartValues
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.library.android.util.CommonUtils
import java.text.ParsePosition
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.regex.Pattern

object ChartDataFactory {

    /**
     * Passes every Column value in enum order, so each line must carry a timestamp plus one field
     * per Column to be used.
     */
    @JvmStatic
    fun createChartData(
        code: String,
        interval: Interval,
        lines: List<String>?,
    ): ChartDataContainer? {
        return createChartData(
            code = code,
            interval = interval,
            lines = lines,
            columns = Column.values().toList()
        )
    }

    /**
     * Returns null only when lines is null; an empty list yields an empty ChartData with maxTime
     * 0. The m* values and check_first_time carry over from one line to the next, so the lines
     * must be handled in order.
     */
    private fun buildChartData(
        chartCode: String,
        interval: Interval,
        lines: List<String>?,
        columns: List<Column>
    ): ChartData? {
        lines ?: return null
        val interval_text = ChartDataUtils.getCorrectInterval(chartCode, interval)
        val p: Pattern = Pattern.compile(",")
        val chartDataMap = linkedMapOf<Long, OriginalChartValues>()
        val tmpObj: TimeZoneType = TimeZoneType.getTimeZoneType(chartCode)
        val currentCalendarGroper: TimeGrouper = interval.getTimeGrouper(tmpObj)
        val dateFormat: SimpleDateFormat = interval.getTimeFormat(tmpObj)

        // Holds the slot time of the previous accepted line. Only the line directly before is
        // compared, so equal times merge only when they are adjacent after sorting.
        var check_first_time = 0L
        var maxTime: Long = 0
        var mOpen = Double.NaN
        var mHigh = Double.NaN
        var mLow = Double.NaN
        var mClose = Double.NaN
        var mVolume: Long = 0

        // Orders lines by their leading timestamp field; 0 when either line has no such field
        val compare = { s: String, s1: String ->
            if (0 < s.length) {
                if (s.contains(",")) {
                    if (0 < s1.length && s1.contains(",")) {
                        runCatching {
                            val a: Long = (s.substring(0, s.indexOf(",")).toLongOrNull() ?: 0)
                            val b: Long = (s1.substring(0, s1.indexOf(",")).toLongOrNull() ?: 0)
                            a.compareTo(b)
                        }.getOrNull() ?: 0
                    } else {
                        0
                    }
                } else {
                    0
                }
            } else {
                0
            }
        }

        // isLast compares the index in the sorted list with the input size, so it marks the line
        // with the highest timestamp, not the last input line.
        lines.sortedWith { o1, o2 -> compare(o1, o2) }.forEachIndexed { index, value ->
            p.split(value).run {
                val isLast = index == lines.size - 1
                if (this.isNotEmpty()){
                    var timeString = this.getOrNull(0)
                    // A missing or non-numeric first field falls back to the current clock time.
                    val timeStamp: Long = timeString?.toLongOrNull() ?: System.currentTimeMillis()
                    currentCalendarGroper.group(timeStamp)
                    val is_US_market = ChartDataUtils.isUSStockIndex(chartCode)
                    var time: Long = timeStamp
                    // Minute bars from today onwards are mapped to their interval slot
                    if (interval.isMin && !ChartDataUtils.isForexStock(chartCode) && (!is_US_market || is_US_market && timeStamp % interval.time != 0.toLong())) {
                        ChartDataUtils.getToday(chartCode)?.let {
                            val today = it.toLongOrNull()
                            if (today!= null) {
                                val daygetD = dateFormat.format(Date(timeStamp))
                                val day_cal_00_to_06 = if (!is_US_market) ChartDataUtils.getDay_cal_00_to_06(
                                    dateFormat,
                                    daygetD
                                ) else daygetD
                                // Reads the first 8 characters of the formatted day as a number to
                                // compare with today; this needs the formatted text to be at least
                                // 8 characters long.
                                val day = day_cal_00_to_06.subSequence(0, 8).toString().toLongOrNull()
                                if (day != null && day >= today) {
                                    val d = ChartDataUtils.DateFormat4HS(
                                        chartCode,
                                        dateFormat.format(Date(timeStamp)),
                                        interval_text
                                    )
                                    // If the remapped text cannot be parsed, time becomes 0.
                                    time = dateFormat.parse(d, ParsePosition(0))?.time ?: 0
                                }
                            }
                        }
                    }

                    // Lines with too few fields are skipped entirely and do not change
                    // check_first_time or maxTime.
                    if (this.size >= columns.size + 1) {
                        var i = 0
                        // i advances only for requested columns, so fields are read by position.
                        // With columns [OPEN, CLOSE], field 1 is the open, field 2 is the close,
                        // and the rest become NaN or 0.
                        Column.values().forEach {
                            if (columns.contains(it)) {
                                i++
                                when (it) {
                                    Column.OPEN -> mOpen = getOrNull(i)?.toDoubleOrNull() ?: Double.NaN
                                    Column.HIGH -> mHigh = getOrNull(i)?.toDoubleOrNull() ?: Double.NaN
                                    Column.LOW -> mLow = getOrNull(i)?.toDoubleOrNull() ?: Double.NaN
                                    Column.CLOSE -> mClose = getOrNull(i)?.toDoubleOrNull() ?: Double.NaN
                                    // Any fractional part is dropped as text, so "123.9" gives
                                    // 123; unparsable text gives 0.
                                    Column.VOLUME -> mVolume = (if (get(i).contains(".")) get(
                                        i
                                    ).split(".")[0] else get(i)).toLongOrNull() ?: 0
                                }
                            } else {
                                when (it) {
                                    Column.OPEN -> mOpen = Double.NaN
                                    Column.HIGH -> mHigh = Double.NaN
                                    Column.LOW -> mLow = Double.NaN
                                    Column.CLOSE -> mClose = Double.NaN
                                    Column.VOLUME -> mVolume = 0
                                }
                            }
                        }
                        // The map key is the slot time, but the candle built from the last line
                        // keeps its raw timestamp as its time.
                        if (check_first_time != time) {
                            val candle = OriginalChartValues(
                                time = if(isLast) timeStamp else time,
                                open = mOpen,
                                high = mHigh,
                                low = mLow,
                                close = mClose,
                                volume = mVolume
                            )
                            chartDataMap[time] = candle
                        } else {
                            // Open is kept from the first line of the slot, high and low widen,
                            // and close takes the newest value. Volume is replaced, except for
                            // day, week or month bars on the last line without streaming rights,
                            // where it is added: 100 existing plus 30 gives 130.
                            chartDataMap[time]?.let {
                                it.high = maxOf(it.high, mHigh)
                                it.low = minOf(it.low, mLow)
                                it.close = mClose
                                it.volume = if (interval.isDayWeekMonth && !CommonUtils.isStreamingRightAvailable() && isLast) mVolume + it.volume else mVolume
                                chartDataMap[time] = it
                            }
                        }
                        check_first_time = time
                        // Records the raw timestamp, not the slot time, of the latest accepted
                        // line.
                        maxTime = timeStamp
                    }
                }
            }
        }
        return ChartData(chartDataMap).apply {
            this.maxTime = maxTime
        }
    }

    // Merges the default data into one candle per calendar year
    @JvmStatic
    fun specialHandlingForYearDralaNix(container: ChartDataContainer?): ChartDataContainer? {
        // Returns null when the container, its default data or its map is null.
        container?.defaultChartData?.chartData?.run {
            val result = container.copy()
            val chartDataMap = linkedMapOf<Long, OriginalChartValues>()

            // Years are read through the container's own calendar, so year boundaries follow its
            // time zone; the one calendar instance is reused for every key.
            this.keys.groupBy {
                val calendar = container.timeZoneType.calendar
                calendar.timeInMillis = it
                return@groupBy calendar.get(Calendar.YEAR)
            }.forEach { (_, keys) ->
                var mOpen = Double.NaN
                var mHigh = Double.NaN
                var mLow = Double.NaN
                var mClose = Double.NaN
                var mVolume: Long = 0
                var theLastTime: Long = 0
                var time = 0L

                keys.forEachIndexed { index, key ->
                    this.chartDataMap[key]?.let {
                        // Open comes from the group's first key and close from its last, in the
                        // order of the source map's keys.
                        if (index == 0) {
                            mOpen = it.open
                        }
                        // While the running high is NaN, the next value replaces it, so leading
                        // NaN highs do not stick; the low works the same way.
                        if (mHigh.isNaN()) {
                            mHigh = it.high
                        } else {
                            mHigh = maxOf(mHigh, it.high)
                        }

                        if (mLow.isNaN()) {
                            mLow = it.low
                        } else {
                            mLow = minOf(mLow, it.low)
                        }

                        if ((index == keys.size -1 )) {
                            mClose = it.close
                        }
                        // Volume is the sum over the year.
                        mVolume += it.volume
                        // The year candle's key is the group's last key, and its time is that last
                        // candle's own time field.
                        theLastTime = it.time
                        time = key
                    }
                }
                // If no key of the group was found in the map, this writes a NaN candle at key 0
                // with time 0.
                chartDataMap[time] = OriginalChartValues(
                    time = theLastTime,
                    open = mOpen,
                    high = mHigh,
                    low = mLow,
                    close = mClose,
                    volume = mVolume
                )
            }
            // Replaces the copy's "default" data with the yearly map; maxTime is not set on the
            // new ChartData.
            result.addData("default", ChartData(chartDataMap))
            return result
        }
        return null
    }

    @JvmStatic
    fun createChartData(
        code: String,
        interval: Interval,
        lines: List<String>?,
        columns: List<Column>
    ): ChartDataContainer? {
        // Yields null only when lines is null; otherwise the container holds the parsed data as
        // "default" and uses the interval's display pattern.
        return buildChartData(code, interval, lines, columns)?.let {
            ChartDataContainer(
                code,
                interval,
                TimeZoneType.getTimeZoneType(code)
            ).apply {
                this.dateFormat = interval.getDisplayTimePattern()
                this.addData("default", it)
            }
        }
    }
}
