/*
 * Computes the chart spans to highlight, one list per highlighted section, from a HighlightValue's
 * daily sections (only when `interval.isMin()`) and its specific periods.
 * generateHighlightContainers holds a lock, clears the shared pendingJobs list, and fills it with
 * one async calculation per section. It then awaits every job and returns their results in list
 * order. Each calculation walks the chart entries in order, works out that entry's day window and
 * feeds the index of each entry inside the window into a CalculationQueue. The queue turns each
 * unbroken run into one HighlightRange, widened by half-bar or fractional edges.
 */
package app.chart.label

import app.chart.drawer.HighlightRangeRenderer.HighlightRange
import chart.time.TimeZoneConfig
import chart.data2.ChartData
import chart.layout.HighlightValue
import chart.layout.HighlightedSection
import chart.layout.LineColorPair
import chart.layout.SpecificPeriodValue
import com.talrotia.chart.library.data.config.Interval
import java.util.Calendar
import java.util.Collections
import java.util.LinkedList
import kotlin.math.abs
import kotlinx.coroutines.*

object HighlightTool {

    // Jobs started here are not children of the runBlocking in generateHighlightContainers, so
    // that method has to join them explicitly before reading results.
    private val scope: CoroutineScope = CoroutineScope(Dispatchers.Default)

    // Shared by all calls and written from coroutines on Default threads, hence the synchronized
    // list. Daily and specific jobs are added by two concurrent launches, so their relative order
    // is not fixed.
    private val pendingJobs: MutableList<Deferred<List<HighlightRange>>> =
        Collections.synchronizedList(mutableListOf())

    // Serializes generateHighlightContainers so one call's clear of pendingJobs cannot drop
    // another call's jobs.
    private val generateLock = Any()

    // groupTime is the map key, used for the index lookup; realTime is the entry's own time.
    private data class InternalTimeData(
        val groupTime: Long,
        val realTime: Long,
    )

    // Replaces the calendar's whole time with time and returns it, so the result does not depend
    // on any earlier reset of the calendar.
    private inline fun setCalendarTimeMillis(
        calendar: Calendar,
        time: Long
    ) = calendar.apply { timeInMillis = time }.timeInMillis

    // Does not move the calendar. After a reset to midnight, an offset of 32_400_000 gives 09:00
    // of that day.
    private inline fun addTimeOffset(
        calendar: Calendar,
        time: Long
    ) = calendar.timeInMillis + time

    /**
     * 每日的高亮區間，在計算時會有一些規則
     * 1.如果同一天有多筆資料都在高亮範圍內那麼就視為同一個高亮區間
     * 2.假如今天的資料一部分在高亮範圍內，但有一部分不在，那麼不在高亮範圍之內的半根K棒也要佔比一個單位的長度(ex:30分K, 應該佔比 30分)
     * 3.假如資料的中間有一天(或多天)沒有資料高亮範圍在中間的天數也是歸入一個高亮範圍中
     * 4.沒有資料的金鐘不需要加入計算
     */
    private fun calculateDailyHighlights(
        dailyValue: HighlightedSection,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneConfig
    ): List<HighlightRange> {
        // Receives each purged range, in the order the runs close.
        val containers: MutableList<HighlightRange> = mutableListOf()

        val dailyValueStartTime = dailyValue.section.start
        val dailyValueEndTime = dailyValue.section.end

        val chartDataLength = chartData.size

        val calendar = timeZoneType.calendar

        // The next-day check reads the following element, so the result depends on this list being
        // in chart order.
        val timeList: List<InternalTimeData> = chartData.chartDataMap
            .map { InternalTimeData(it.key, it.value.time) }
            .toList()

        // True when the current bar is the last one of its calendar day, meaning the next entry
        // falls on another day or there is no next entry.
        var isLastInHighlightRange = true

        // Starts at -1 so that the first bar always counts as the start of a new day.
        var lastDayOfYear = -1

        val calculationQueue = CalculationQueue(
            highlightColor = dailyValue.highlightColor,
            lineColorPair = dailyValue.lineColorPair
        ) {
            addDailyContainer(containers, it)
        }

        timeList.forEachIndexed { index, nextTime ->
            val tempDayOfYear = lastDayOfYear

            // nextRealTime is the bar time with seconds and milliseconds zeroed. The calendar is
            // then moved to midnight so that the window can be built from offsets.
            calendar.resetCalendarTime(nextTime.realTime, resetHourAndMinute = false)
            val intervalTime = interval.getTime().toFloat()
            val nextRealTime = calendar.timeInMillis
            calendar.resetCalendarTime(nextTime.realTime, resetHourAndMinute = true)
            // With a bar at 10:30 and section offsets of 9h and 13h, the window is 09:00–13:00 of
            // the bar's day.
            val startTime = addTimeOffset(calendar, dailyValueStartTime)
            val endTime = addTimeOffset(calendar, dailyValueEndTime)

            calendar.resetCalendarTime(nextTime.realTime, resetHourAndMinute = true)

            lastDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)

            // Only day-of-year numbers are compared.
            val hasCrossDay = tempDayOfYear != lastDayOfYear

            // On failure the previous value is kept
            runCatching {
                // An exception here keeps the previous bar's value.
                isLastInHighlightRange = if (index != chartDataLength - 1) {
                    timeList.getOrNull(index + 1)?.let {
                        calendar.resetCalendarTime(it.realTime, resetHourAndMinute = false)
                        lastDayOfYear != calendar.get(Calendar.DAY_OF_YEAR)
                    } ?: true
                } else {
                    true
                }
            }

            // Distances from the window edges, in the same unit as `interval.getTime()` is
            // compared against. Because of abs they are never negative, so the checks below only
            // test the upper bound.
            val diffStartTime = abs(startTime - nextRealTime).toFloat()
            val diffEndTime = abs(endTime - nextRealTime).toFloat()

            // An entry with no index, or a negative one, is skipped. Restoring lastDayOfYear keeps
            // a skipped entry from counting as a day change.
            chartData.getTimeIndex(nextTime.groupTime)
                ?.takeIf { it > -1 }
                ?.toFloat()
                ?.let { timeIndex ->
                    if (startTime <= nextRealTime && nextRealTime <= endTime) {
                        calculationQueue.push(timeIndex)
                        // Only the first matching branch runs. With a new day taking precedence,
                        // index 12 becomes 11.5, which opens the run half a bar to the left.
                        when {
                            hasCrossDay -> {
                                calculationQueue.adjust(-0.5f)
                            }
                            // The last bar of the day extends the run half a bar to the right.
                            isLastInHighlightRange -> {
                                calculationQueue.adjust(0.5f)
                            }
                            // For a bar 15 minutes past the window start on a 30-minute interval,
                            // this adds 0.5, so index 20 becomes 20.5.
                            diffStartTime in 0f..intervalTime -> {
                                calculationQueue.adjust(diffStartTime / intervalTime)
                            }
                            diffEndTime in 0f..intervalTime -> {
                                calculationQueue.adjust(diffEndTime / intervalTime)
                            }
                        }

                        // The run closes only when the day's last bar sits within one interval of
                        // the window end. Otherwise the run carries on into later days.
                        if (isLastInHighlightRange && diffEndTime in 0f..intervalTime) {
                            calculationQueue.purge()
                        }
                    } else {
                        // A bar outside the window ends the open run.
                        calculationQueue.purge()
                    }
                } ?: run {
                lastDayOfYear = tempDayOfYear
            }
        }
        // Flushes a run still open after the final entry.
        calculationQueue.purge()
        return containers
    }

    private fun addDailyContainer(
        containers: MutableList<HighlightRange>,
        data: HighlightRange
    ) {
        containers.add(data)
    }

    /**
     * 特定時間顯示之高亮區間，在計算時會有一些規則
     * 1.如果同一天有多筆資料都在高亮範圍內那麼就視為同一個高亮區間
     * 2.假如今天的資料一部分在高亮範圍內，但有一部分不在，那麼不在高亮範圍之內的半根K棒也要佔比一個單位的長度(ex:30分K, 應該佔比 30分)
     * 3.假如資料的中間有一天(或多天)沒有資料高亮範圍在中間的天數也是歸入一個高亮範圍中
     * 4.沒有資料的金鐘不需要加入計算
     */
    private fun calculateSpecificHighlights(
        specificPeriodValue: SpecificPeriodValue,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneConfig
    ): List<HighlightRange> {
        val containers: MutableList<HighlightRange> = mutableListOf()

        val chartDataLength = chartData.size

        val calendar = timeZoneType.calendar

        val timeList: List<InternalTimeData> = chartData.chartDataMap
            .map { InternalTimeData(it.key, it.value.time) }
            .toList()

        val calculationQueue = CalculationQueue(
            highlightColor = specificPeriodValue.highlightColor,
            lineColorPair = specificPeriodValue.lineColorPair
        ) {
            addSpecificContainer(containers, it)
        }

        var lastDayOfYear = -1

        var isLastInHighlightRange = true

        timeList.forEachIndexed { index, nextTime ->
            val tempDayOfYear = lastDayOfYear

            // Day, week and month bars also have hours and minutes zeroed, so nextRealTime is the
            // bar's midnight. This path reads groupTime, where the daily path reads realTime.
            calendar.resetCalendarTime(nextTime.groupTime, interval.isDayWeekMonth())
            val intervalTime = interval.getTime().toFloat()
            val nextRealTime = calendar.timeInMillis
            calendar.resetCalendarTime(nextTime.groupTime, resetHourAndMinute = true)
            // The specific period's times are used as absolute instants, not as offsets from
            // midnight.
            val startTime = setCalendarTimeMillis(calendar, specificPeriodValue.startTime)
            val endTime = setCalendarTimeMillis(calendar, specificPeriodValue.endTime)

            // setCalendarTimeMillis left the calendar at endTime, so it must be reset before the
            // day-of-year is read.
            calendar.resetCalendarTime(nextTime.groupTime, resetHourAndMinute = true)
            lastDayOfYear = calendar.get(Calendar.DAY_OF_YEAR)

            // Day changes are ignored for day, week and month bars.
            val hasCrossDay = tempDayOfYear != lastDayOfYear && !interval.isDayWeekMonth()

            // On failure the previous value is kept
            runCatching {
                // For day, week and month intervals this is always false; they close the range on
                // endTime alone.
                isLastInHighlightRange = if (interval.isDayWeekMonth()) {
                    false
                } else if (index != chartDataLength - 1) {
                    timeList.getOrNull(index + 1)?.let {
                        calendar.resetCalendarTime(it.groupTime, resetHourAndMinute = false)
                        lastDayOfYear != calendar.get(Calendar.DAY_OF_YEAR)
                    } ?: true
                } else {
                    true
                }
            }

            // Distances from the period's edges.
            val diffStartTime = abs(startTime - nextRealTime).toFloat()
            val diffEndTime = abs(endTime - nextRealTime).toFloat()

            chartData.getTimeIndex(nextTime.groupTime)
                ?.takeIf { it > -1 }
                ?.toFloat()
                ?.let { timeIndex ->
                    if (startTime <= nextRealTime && nextRealTime <= endTime) {
                        calculationQueue.push(timeIndex)
                        // Half-bar and fractional edges apply only to intraday bars.
                        if (!interval.isDayWeekMonth()) {
                            when {
                                hasCrossDay -> {
                                    calculationQueue.adjust(-0.5f)
                                }
                                isLastInHighlightRange -> {
                                    calculationQueue.adjust(0.5f)
                                }
                                // Unlike the daily path, these bounds are strict. A bar exactly on
                                // an edge, or exactly one interval away, gets no fractional
                                // adjustment.
                                diffStartTime > 0f && diffStartTime < intervalTime -> {
                                    calculationQueue.adjust(diffStartTime / intervalTime)
                                }
                                diffEndTime > 0f && diffEndTime < intervalTime -> {
                                    calculationQueue.adjust(diffEndTime / intervalTime)
                                }
                            }

                            if (isLastInHighlightRange && diffEndTime in 0f..intervalTime) {
                                calculationQueue.purge()
                            }
                        } else {
                            // For day, week and month bars, a run closes once a bar is within one
                            // interval of endTime. Otherwise it continues until a bar falls
                            // outside the period.
                            if (diffEndTime in 0f..intervalTime) {
                                calculationQueue.purge()
                            }
                        }
                    } else {
                        calculationQueue.purge()
                    }
                } ?: run {
                // Same skip handling as in the daily calculation.
                lastDayOfYear = tempDayOfYear
            }
        }
        calculationQueue.purge()
        return containers
    }

    private fun addSpecificContainer(
        containers: MutableList<HighlightRange>,
        data: HighlightRange
    ) {
        containers.add(data)
    }

    // coroutineScope returns only after every async child finishes, so all Deferreds in
    // pendingJobs are complete when the caller's join returns. Each job gets its own
    // `chartData.copy()` because the jobs run concurrently.
    private suspend fun collectDailyHighlights(
        dailyValues: LinkedList<HighlightedSection>,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneConfig
    ) = coroutineScope {
        dailyValues.map { dailyValue ->
            pendingJobs.add(
                async {
                    calculateDailyHighlights(
                        dailyValue,
                        chartData.copy(),
                        interval,
                        timeZoneType
                    )
                }
            )
        }
    }

    // Mirrors collectDailyHighlights for specific periods and adds to the same pendingJobs list.
    private suspend fun collectSpecificHighlights(
        specificPeriodValues: LinkedList<SpecificPeriodValue>,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneConfig
    ) = coroutineScope {
        specificPeriodValues.map { specificPeriodValue ->
            pendingJobs.add(
                async {
                    calculateSpecificHighlights(
                        specificPeriodValue,
                        chartData.copy(),
                        interval,
                        timeZoneType
                    )
                }
            )
        }
    }

    // Seconds and milliseconds are always zeroed. For 10:37:42.500, a reset gives 00:00:00.000 of
    // that day, while no reset gives 10:37:00.000.
    private inline fun Calendar.resetCalendarTime(
        time: Long,
        resetHourAndMinute: Boolean
    ) {
        timeInMillis = time
        if (resetHourAndMinute) {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    // Blocks the calling thread until every calculation has finished. Each inner list is the
    // ranges for one section.
    fun generateHighlightContainers(
        highlightValue: HighlightValue,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneConfig
    ): List<List<HighlightRange>> = synchronized(generateLock) { runBlocking {
        // Clearing first ensures that only this call's jobs are awaited.
        pendingJobs.clear()
        scope.launch {
            launch {
                // Daily sections are computed only for minute intervals.
                if (interval.isMin() && highlightValue.dailyValues.isNotEmpty()) {
                    collectDailyHighlights(
                        highlightValue.dailyValues,
                        chartData,
                        interval,
                        timeZoneType
                    )
                }
            }
            launch {
                if (highlightValue.specificPeriodValues.isNotEmpty()) {
                    collectSpecificHighlights(
                        highlightValue.specificPeriodValues,
                        chartData,
                        interval,
                        timeZoneType
                    )
                }
            }
        }.join()
        // awaitAll returns results in pendingJobs order.
        mutableListOf<List<HighlightRange>>().also { containers ->
            scope.launch {
                containers.addAll(pendingJobs.awaitAll())
            }.join()
        }
    } }

    // Collects the positions of one open run. Only the first and last values reach the range.
    private class CalculationQueue(
        private val highlightColor: Int,
        private val lineColorPair: LineColorPair?,
        private val purgeCallback: (HighlightRange) -> Unit
    ) {

        /**
         * Middle values are kept but never read. adjust changes only the last value.
         */
        private val values: LinkedList<Float> = LinkedList()

        /**
         * Does nothing when no value has been pushed.
         */
        fun adjust(value: Float) {
            values
                .removeLastOrNull()
                ?.let { values.add(it + value) }
        }

        fun purge() {
            if (values.isNotEmpty()) {
                // push 11 and adjust -0.5 give [10.5]; push 12; push 13 and adjust 0.5 give [10.5,
                // 12, 13.5]. The emitted range is 10.5 to 13.5.
                purgeCallback(HighlightRange(values.first, values.last, highlightColor, lineColorPair))
                values.clear()
            }
        }

        fun push(value: Float) {
            values.add(value)
        }

        /**
         * Compares the queue's configuration and callback object, not its queued values.
         */
        override fun equals(other: Any?): Boolean {
            if (this === other) return true
            if (other !is CalculationQueue) return false

            if (highlightColor != other.highlightColor) return false
            if (lineColorPair != other.lineColorPair) return false
            if (purgeCallback != other.purgeCallback) return false

            return true
        }

        override fun hashCode(): Int {
            var result = highlightColor
            result = 31 * result + (lineColorPair?.hashCode() ?: 0)
            result = 31 * result + purgeCallback.hashCode()
            return result
        }

        override fun toString(): String =
            "CalculationQueue(highlightColor=$highlightColor, lineColorPair=$lineColorPair, purgeCallback=$purgeCallback)"
    }
}
