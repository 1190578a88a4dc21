package app.chart.feed

import app.chart.time.TimeZoneType
import app.chart2.ChartDataUtils
import chart.data2.ChartData
import chart.data2.ChartDataContainer
import chart.data.DayWeekMonthUpdateCacheStruct
import com.talrotia.chart.library.data.config.Interval
import stream.PriceBar
import java.text.ParsePosition
import java.util.Date

/**
 * Merges streaming chart updates into cached chart data.
 *
 * Day, week and month intervals are merged by mergeDayWeekMonth, minute intervals by mergeMinuteData.
 */
object ChartStreamUpdater {

    // time of the last HTTP load; minute volume up to this time is already counted
    private var lastHttpTime: Long = 0L

    /**
     * Day/week/month real-time update.
     */
    @Suppress("UNCHECKED_CAST")
    private fun mergeDayWeekMonth(
        container: ChartDataContainer,
        key: String,
        code: String,
        intervalText: String,
        data: Map<String, Any?>
    ): ChartDataContainer {
        val interval = Interval.getInterval(intervalText)
        val pair = container.getChartDataPair(key) ?: return container
        val chartData: ChartData = pair.chartData ?: return container
        // Any exception thrown inside this block is swallowed, and the container is returned in
        // whatever state the block reached.
        runCatching {
            // Incoming bars are used only when the container's code and interval match this
            // stream; otherwise chartData is re-added unchanged and returned.
            val list = (data[intervalText] as? List<PriceBar>)
                ?.takeIf { container.code == code && container.interval == interval }
                ?: run {
                    container.addData(key, chartData)
                    return@mergeDayWeekMonth container
                }
            val timeZoneType = TimeZoneType.getTimeZoneType(code)
            // Without a non-empty date string for today, the merge stops and nothing is applied.
            val today = ChartDataUtils.getToday(code)?.takeIf { it.isNotEmpty() } ?: return@mergeDayWeekMonth container
            // This struct belongs to chartData, so its fields carry over from one call to the
            // next.
            val dwm = chartData.dayWeekMonthUpdateCacheStruct

            // Each bar overwrites only its non-zero fields, so a partial bar keeps earlier values,
            // and volume only ever grows: volumes 500 then 300 leave 500.
            list.forEach {
                if (it.transno != 0L) dwm.transno = it.transno
                if (it.close != 0.0) dwm.close = it.close
                if (it.high != 0.0) dwm.high = it.high
                if (it.low != 0.0) dwm.low = it.low
                if (it.open != 0.0) dwm.open = it.open
                if (it.volume > dwm.volume) dwm.volume = it.volume
            }

            val timeData = timeZoneType.getSimpleDateFormat("yyyyMMdd").parse(today, ParsePosition(0)) ?: return@mergeDayWeekMonth container
            // When interval is null, grouper is null, so both group results at the next check are
            // null and compare equal.
            val grouper = interval?.getTimeGrouper(timeZoneType)
            val lastData = chartData.lastData
            if (lastData == null) {
                // first data
                addOpenCase(container, key, chartData, dwm, timeData)
                return@mergeDayWeekMonth container
            }
            // Today falling in a different day, week or month bucket than the last stored bar
            // opens a fresh bar instead of merging into it.
            if (grouper?.group(timeData.time) != grouper?.group(lastData.time)) {
                // new dwm
                addOpenCase(container, key, chartData, dwm, timeData)
                return@mergeDayWeekMonth container
            }

            // A snapshot volume that is positive but not above the last applied one means no new
            // trading, so nothing changes; a zero volume is never skipped here.
            if (dwm.volume > 0 && dwm.volume <= chartData.prevSsVol) {
                return@mergeDayWeekMonth container
            }
            // With no snapshot recorded yet, seeding prevSsVol with the current volume makes the
            // volume delta below zero for this update.
            if (chartData.prevSsVol == 0L) {
                chartData.prevSsVol = dwm.volume
            }
            var open = dwm.open
            val high = dwm.high
            val low = dwm.low
            var close = dwm.close
            if (open == 0.0 && high == 0.0 && low == 0.0 && close == 0.0) {
                //no need to update
                return@mergeDayWeekMonth container
            }

            open = if (lastData.open != 0.0) lastData.open else open
            val mergedHigh = maxOf(lastData.high, high)
            // A zero low in the snapshot makes mergedLow zero, which sends the next check down the
            // branch that records only the transno.
            val mergedLow = minOf(lastData.min, low)
            close = if (close > 0) close else lastData.close

            if (open == 0.0 || mergedHigh == 0.0 || mergedLow == 0.0 || close == 0.0) {
                chartData.maxTransNo = dwm.transno
                container.addData(key, chartData)
                return@mergeDayWeekMonth container
            }

            // accumulated volume
            val oldVol = lastData.volume
            // The stored volume grows by the change in snapshot volume since the last update, e.g.
            // 10000 + 4600 - 4000 = 10600.
            val accVol = oldVol + dwm.volume - chartData.prevSsVol
            // update lastData
            val lastKey = chartData.keys.lastOrNull()
            // A last entry under a different time is removed, so the merged bar is stored under
            // today's time.
            if (lastKey != null && lastKey != timeData.time) {
                chartData.chartDataMap.remove(lastKey)
            }
            chartData.updateData(timeData.time, timeData.time, open, mergedHigh, mergedLow, close, accVol)

            // remember the snapshot volume for the next update
            chartData.prevSsVol = dwm.volume

            chartData.maxTime = timeData.time
            chartData.maxTransNo = dwm.transno
            container.addData(key, chartData)
        }
        return container
    }

    /**
     * Starts a new bar from the snapshot alone; if any price is zero, no bar is written, but the
     * transno is still recorded and chartData is re-added.
     */
    private fun addOpenCase(container: ChartDataContainer, key: String, chartData: ChartData, dwm: DayWeekMonthUpdateCacheStruct, timeData: Date) {
        // first data
        val open = dwm.open
        val high = dwm.high
        val low = dwm.low
        val close = dwm.close
        val accVol = dwm.volume

        if (open == 0.0 || high == 0.0 || low == 0.0 || close == 0.0) {
            //no need to update
        } else {
            chartData.updateData(timeData.time, timeData.time, open, high, low, close, accVol)
            chartData.prevSsVol = dwm.volume
            chartData.maxTime = timeData.time
        }
        chartData.maxTransNo = dwm.transno
        container.addData(key, chartData)
    }

    /**
     * Minute real-time update.
     */
    @Suppress("UNCHECKED_CAST")
    private fun mergeMinuteData(
        container: ChartDataContainer,
        key: String,
        code: String,
        intervalText: String,
        data: Map<String, Any?>,
        isUpdateMode: Boolean
    ): ChartDataContainer {
        val interval = Interval.getInterval(intervalText)
        val pair = container.getChartDataPair(key) ?: return container
        val chartData : ChartData = pair.chartData ?: return container
        runCatching {
            // A payload of the wrong type, an empty list or an interval mismatch ends the merge
            // without calling addData.
            val results = data[intervalText] as? List<Map<String, Array<String>>> ?: return@runCatching
            if (results.isEmpty() || container.interval != interval) {
                return@runCatching
            }
            val timeFormat = interval.getTimeFormat(container.timeZoneType)
            // These values persist across entries, so a later entry can reuse them; lastClose
            // holds the previous entry's close.
            var open = 0.0
            var high = 0.0
            var low = 0.0
            var lastClose = 0.0
            var accVol = 0L

            for (row in results) {
                for (entry in row.entries) {
                    val value = entry.value
                    // entry string format: [close,volume,_,_,open time|update time,transno,...]
                    val timeStr = entry.value[4]
                    val times = timeStr.split("\\|".toRegex())
                    if (times.size != 2) {
                        continue
                    }

                    //time assignment
                    val openTime = timeFormat.parse(times[0], ParsePosition(0))?.time ?: 0L
                    val updateTime = timeFormat.parse(times[1], ParsePosition(0))?.time ?: 0L
                    if (openTime == 0L || updateTime == 0L) {
                        continue
                    }

                    // The first entry seeds maxTime so it is not rejected; after that, entries
                    // earlier than the last update time are dropped, while equal times pass.
                    if (chartData.maxTime == null) {
                        chartData.maxTime = updateTime
                    }
                    if (updateTime < chartData.maxTime!!) {
                        continue
                    }

                    // skip entries older than the last applied transaction
                    val transNo = value[5].takeIf { it.isNotEmpty() }?.toLongOrNull() ?: -1
                    if (transNo >= 0 && transNo < chartData.maxTransNo) {
                        continue
                    }

                    //value assignment
                    var close = value[0].toDoubleOrNull() ?: continue
                    var volume = value[1].toLongOrNull() ?: 0L
                    // An existing bar keeps its open, stretches high and low to this close and
                    // adds the volume, e.g. 1200 + 50 = 1250; in update mode, entries at or before
                    // lastHttpTime add 0 and stay at 1200.
                    if (chartData.keys.contains(openTime)) {
                        val data = chartData.getData(openTime)
                        if (data != null) {
                            open = data.open
                            high = maxOf(data.high, close)
                            low = minOf(data.low, close)
                            // volume up to the last HTTP load is already counted
                            if (isUpdateMode && (updateTime <= lastHttpTime)) {
                                volume = 0
                            }
                            accVol = data.volume + volume
                        } else {
                            // When the key exists but no bar is returned, close falls back to the
                            // previous entry's close, and open, high, low and accVol keep their
                            // earlier values.
                            close = lastClose
                        }
                    } else {
                        // An open time not yet stored starts a new bar in which every price equals
                        // this close.
                        open = close
                        high = close
                        low = close
                        accVol = volume
                    }
                    if (interval != Interval.MIN_1) {
                        // For intervals other than one minute, when the last stored key differs
                        // from this open time, that bar's time is moved to this update time.
                        val penultimateKey = chartData.keys.lastOrNull()?.takeIf { it != openTime }
                        if (penultimateKey != null) {
                            val penultimateChartData = chartData.getData(penultimateKey)
                            if (penultimateChartData != null) {
                                penultimateChartData.time = updateTime
                            }
                        }
                    }
                    chartData.updateData(openTime, updateTime, open, high, low, close, accVol)
                    chartData.maxTime = updateTime
                    // maxTransNo advances only for entries that carried a valid transno.
                    if (transNo >= 0) chartData.maxTransNo = transNo
                    lastClose = close
                }

            }
            container.addData(key, chartData)
        }
        return container
    }

    /**
     * Merges streaming data into [data], choosing the minute or the day/week/month merge by interval.
     */
    @JvmStatic
    fun handleStreamingData(
        data: ChartDataContainer,
        key: String,
        code: String,
        intervalField: String,
        map: Map<String, Any?>,
        updateOnly: Boolean
    ): ChartDataContainer {
        val interval = Interval.getInterval(intervalField)
        // A null or non-minute interval takes the day/week/month path, and updateOnly is used only
        // by the minute path.
        return if (interval?.isMin() == true) {
            mergeMinuteData(data, key, code, intervalField, map, updateOnly)
        } else {
            mergeDayWeekMonth(data, key, code, intervalField, map)
        }
    }

    /**
     * Sets the single shared lastHttpTime that the minute merge compares against, for every key
     * and code alike.
     */
    @JvmStatic
    fun setHttpLastTime(time: Long) {
        lastHttpTime = time
    }
}
