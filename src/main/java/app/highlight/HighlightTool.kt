/*
 * Computes highlight bands, as fractional chart index ranges, for a session highlight, from daily
 * repeating sections (minute intervals only) and from fixed start/end periods. The caller blocks
 * while one coroutine per highlight value runs on a shared Default scope. Each coroutine scans the
 * chart entries in map order, feeding the index positions that fall in range into a
 * CalculationQueue. The queue emits a band from its first to its last position whenever a run is
 * closed. All Deferreds are collected in the shared pendingJobs list and awaited together, giving
 * one band list per highlight value.
 */
package app.highlight

import app.chart.render.HighlightBandDrawer
import model.LineColorPair
import chart.data.SessionBand
import chart.data.SessionHighlight
import chart.data.SpecificPeriodValue
import chart.data2.ChartData
import chart.time.TimeZoneConfig
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import com.talrotia.chart.library.data.config.Interval
import java.util.Calendar
import java.util.LinkedList
import kotlin.math.abs

object HighlightTool {
    /**
     * Calls are serialized on the object's monitor because every call clears and refills the one
     * shared pendingJobs list.
     */
    @Synchronized
    fun generateHighlightContainers(
        highlightValue: SessionHighlight,
        chartData: ChartData,
        interval: Interval,
        timeZoneType: TimeZoneConfig
    ): List<List<HighlightBandDrawer.Band>> = runBlocking {
        // Clearing must come before any loader starts, or Deferreds left from an earlier call
        // would be awaited and returned with this call's results.
        pendingJobs.clear()

        // The outer job finishes only after both child launches do, and each loader's
        // coroutineScope waits for its own asyncs, so after join every Deferred is registered and
        // completed.
        val job = scope.launch {
            launch {
                if (interval.isMin && highlightValue.dailyValues.isNotEmpty()) {
                    loadDailyContainers(highlightValue.dailyValues, chartData, interval, timeZoneType)
                }
            }

            launch {
                if (highlightValue.specificPeriodValues.isNotEmpty()) {
                    loadSpecificContainers(highlightValue.specificPeriodValues, chartData, interval, timeZoneType)
                }
            }
        }

        // Without this join, awaitAll could run on a partly filled list and silently drop bands.
        job.join()

        val highlightContainers: MutableList<List<HighlightBandDrawer.Band>> = mutableListOf()

        // Result order follows insertion into pendingJobs: within one loader it matches the input
        // order, but the two loaders run concurrently, so daily and specific lists may interleave.
        val fetchingHighLightContainersJob = scope.launch {
            highlightContainers.addAll(pendingJobs.awaitAll())
        }

        fetchingHighLightContainersJob.join()

        highlightContainers
    }

    /**
     * Builds one async per daily section; the returned list holds only the results of the add
     * calls.
     */
    private suspend fun loadDailyContainers(dailyValues: LinkedList<SessionBand>, chartData: ChartData, interval: Interval, timeZoneType: TimeZoneConfig): List<Boolean> = coroutineScope {
        dailyValues.map { highlightValue ->
            val job = async {
                calculateDailyContainers(highlightValue, chartData.copy(), interval, timeZoneType)
            }

            // The lock is needed because both loaders may add from different Default threads at
            // the same time.
            synchronized(pendingJobs) { pendingJobs.add(job) }
        }
    }

    private suspend fun loadSpecificContainers(specificPeriodValues: LinkedList<SpecificPeriodValue>, chartData: ChartData, interval: Interval, timeZoneType: TimeZoneConfig): List<Boolean> = coroutineScope {
        specificPeriodValues.map { highlightValue ->
            val job = async { calculateSpecificContainers(highlightValue, chartData.copy(), interval, timeZoneType) }

            synchronized(pendingJobs) { pendingJobs.add(job) }
        }
    }

    /**
     * Daily section bounds are offsets added to the midnight of each entry's own day. For example,
     * a start offset of 9 h and an entry on some day give start = that day's 00:00 + 9 h.
     */
    private fun calculateDailyContainers(dailyValue: SessionBand, chartData: ChartData, interval: Interval, timeZoneType: TimeZoneConfig): List<HighlightBandDrawer.Band> {
        val containers: MutableList<HighlightBandDrawer.Band> = mutableListOf()

        val keyCount = chartData.size
        var localIsLast = true

        // This one Calendar is rewritten many times per entry, so every read depends on the
        // normalize call just before it.
        val cal = timeZoneType.calendar

        val times = chartData.chartDataMap.map { (key, value) -> InternalTimeData(key, value.time) }

        var previousDay = -1

        val highlightCalculationQueue = CalculationQueue(
            highlightColor = dailyValue.highlightColor,
            lineColorPair = dailyValue.lineColorPair,
            purgeCallback = { rect -> containers.add(rect) }
        )

        times.forEachIndexed { index, data ->
            cal.normalize(data.realTime, resetHourAndMinute = false)
            val time = interval.time
            // This is the entry's real time with seconds and milliseconds cleared.
            val realCurr = cal.timeInMillis
            val dayToInspect = data.realTime
            cal.normalize(dayToInspect)
            // This relies on cal having just been set to midnight by the normalize call above.
            val start = repeatingCalendarTimeMillis(cal, dailyValue.section.start)
            val end = repeatingCalendarTimeMillis(cal, dailyValue.section.end)
            cal.normalize(data.realTime)
            // On the first entry that has an index, previousDay is -1, so dayChanged is true.
            val day = cal.get(Calendar.DAY_OF_YEAR)
            val dayChanged = previousDay != day

            // The entry is the last of its day when it ends the data or the next entry falls on another day
            runCatching {
                localIsLast = if (index == keyCount - 1) {
                    true
                } else {
                    val next = times.getOrNull(index + 1)

                    if (next == null) {
                        true
                    } else {
                        // Only the day of year is read here, so the hour and minute of the next
                        // entry do not matter.
                        cal.normalize(next.realTime, resetHourAndMinute = false)

                        day != cal.get(Calendar.DAY_OF_YEAR)
                    }
                }
            }

            // These are millisecond distances to the section edges, compared below with
            // interval.time. With interval.time 60000 and an entry 30000 ms after start, distStart
            // / time gives an adjustment of 0.5.
            val distStart = abs(start - realCurr).toFloat()
            val distEnd = abs(end - realCurr).toFloat()

            // An entry with no chart index is skipped before it touches the queue or previousDay.
            val nonAdjustedIndex = chartData.getTimeIndex(data.groupTime).takeIf { it > -1 } ?: return@forEachIndexed
            // Entries without a chart index do not count as the previous day
            previousDay = day
            val adjustedIndex = nonAdjustedIndex.toFloat()

            // Each adjust changes only the position just pushed. The first entry of a day moves
            // half an index left, and the last entry of a day moves half an index right, so the
            // band covers whole bars.
            if (start <= realCurr && realCurr <= end) {
                highlightCalculationQueue.push(adjustedIndex)

                if (dayChanged) {
                    highlightCalculationQueue.adjust(-0.5f)
                } else if (localIsLast) {
                    highlightCalculationQueue.adjust(0.5f)
                } else if (0f <= distStart && distStart <= time) {
                    highlightCalculationQueue.adjust(distStart / time)
                } else if (0f <= distEnd && distEnd <= time) {
                    highlightCalculationQueue.adjust(distEnd / time)
                }

                // Closing here at the last entry of a day keeps a band from running across into
                // the next day.
                if ((localIsLast && 0f <= distEnd && distEnd <= time)) {
                    highlightCalculationQueue.purge()
                }
            } else {
                highlightCalculationQueue.purge()
            }
        }

        // Flushes a run that is still open when the data ends.
        highlightCalculationQueue.purge()

        return containers
    }

    /**
     * Uses absolute period times instead of daily offsets. For day, week or month intervals, entry
     * times are cut to midnight and the day-boundary edge shifts are not applied.
     */
    private fun calculateSpecificContainers(specificPeriodValue: SpecificPeriodValue, chartData: ChartData, interval: Interval, timeZoneType: TimeZoneConfig): List<HighlightBandDrawer.Band> {
        val containers: MutableList<HighlightBandDrawer.Band> = mutableListOf()

        val keyCount = chartData.size
        var localIsLast = true

        val cal = timeZoneType.calendar

        val times = chartData.chartDataMap.map { (key, value) -> InternalTimeData(key, value.time) }

        var previousDay = -1

        val highlightCalculationQueue = CalculationQueue(
            highlightColor = specificPeriodValue.highlightColor,
            lineColorPair = specificPeriodValue.lineColorPair,
            purgeCallback = { rect -> containers.add(rect) }
        )

        times.forEachIndexed { index, data ->
            cal.normalize(data.groupTime, resetHourAndMinute = interval.isDayWeekMonth)
            val intervalTime = interval.time
            // For day, week or month intervals this is midnight of the entry's day; otherwise it
            // is the time cut to the minute.
            val realCurr = cal.timeInMillis
            val dayToInspect = data.groupTime
            cal.normalize(dayToInspect)
            // start and end come out equal to the raw period times. The calls leave cal at
            // endTime, which is why the next line sets cal to the entry again.
            val start = cal.setTimeMillis(specificPeriodValue.startTime)
            val end = cal.setTimeMillis(specificPeriodValue.endTime)
            cal.normalize(data.groupTime)
            val day = cal.get(Calendar.DAY_OF_YEAR)
            val dayChanged = previousDay != day

            // Only intraday intervals track the last entry of a day
            runCatching {
                localIsLast = if (interval.isDayWeekMonth) {
                    false
                } else if (index == keyCount - 1) {
                    true
                } else {
                    val next = times.getOrNull(index + 1)

                    if (next == null) {
                        true
                    } else {
                        cal.normalize(next.groupTime, resetHourAndMinute = false)

                        day != cal.get(Calendar.DAY_OF_YEAR)
                    }
                }
            }

            val distStart = abs(start - realCurr).toFloat()
            val distEnd = abs(end - realCurr).toFloat()

            val nonAdjustedIndex = chartData.getTimeIndex(data.groupTime).takeIf { it > -1 } ?: return@forEachIndexed

            // previousDay is updated only for intraday intervals; dayChanged is read only in that
            // branch.
            if (!interval.isDayWeekMonth) {
                previousDay = day
            }

            val adjustedIndex = nonAdjustedIndex.toFloat()

            if (start <= realCurr && realCurr <= end) {
                highlightCalculationQueue.push(adjustedIndex)

                if (!interval.isDayWeekMonth) {
                    if (dayChanged) {
                        highlightCalculationQueue.adjust(-0.5f)
                    } else if (localIsLast) {
                        highlightCalculationQueue.adjust(0.5f)
                    } else if (distStart > 0f && distStart < intervalTime) {
                        highlightCalculationQueue.adjust(distStart / intervalTime)
                    } else if (distEnd > 0f && distEnd < intervalTime) {
                        highlightCalculationQueue.adjust(distEnd / intervalTime)
                    }

                    if ((localIsLast && 0f <= distEnd && distEnd <= intervalTime)) {
                        highlightCalculationQueue.purge()
                    }
                } else if (0f <= distEnd && distEnd <= intervalTime) {
                    highlightCalculationQueue.purge()
                }
            } else {
                highlightCalculationQueue.purge()
            }
        }

        highlightCalculationQueue.purge()

        return containers
    }

    /**
     * Seconds and milliseconds are always cleared; hour and minute are cleared only when
     * requested, which gives midnight.
     */
    private fun Calendar.normalize(time: Long, resetHourAndMinute: Boolean = true) {
        timeInMillis = time
        if (resetHourAndMinute) {
            set(Calendar.HOUR_OF_DAY, 0)
            set(Calendar.MINUTE, 0)
        }
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }

    private fun Calendar.setTimeMillis(time: Long): Long {
        timeInMillis = time

        return timeInMillis
    }

    /**
     * Adds a time-of-day offset to whatever time the calendar currently holds.
     */
    private fun repeatingCalendarTimeMillis(calendar: Calendar, time: Long): Long = calendar.timeInMillis + time

    private val scope = CoroutineScope(Dispatchers.Default)

    /**
     * Additions are guarded by synchronizing on the list; clearing happens under the object-level
     * lock.
     */
    private val pendingJobs: MutableList<Deferred<List<HighlightBandDrawer.Band>>> = mutableListOf()

    /**
     * groupTime is the chart map key used for the index lookup, and realTime is the entry's own
     * time.
     */
    private data class InternalTimeData(
        val groupTime: Long,
        val realTime: Long,
    )

    /**
     * Gathers positions for the current run; a band spans the first to the last position, whatever
     * lies between them.
     */
    private data class CalculationQueue(val highlightColor: Int, val lineColorPair: LineColorPair?, val purgeCallback: (HighlightBandDrawer.Band) -> Unit) {
        private val values = LinkedList<Float>()

        fun push(element: Float) {
            values.add(element)
        }

        fun adjust(value: Float) {
            // On an empty queue nothing changes, so a shift never applies to a missing position.
            val previousValue = values.removeLastOrNull() ?: return

            values.add(previousValue + value)
        }

        fun purge() {
            // Returning early on an empty queue lets repeated purges over out-of-range entries
            // emit no bands.
            if (values.isEmpty()) {
                return
            }

            purgeCallback.invoke(
                HighlightBandDrawer.Band(values.first(), values.last(), highlightColor, lineColorPair)
            )

            values.clear()
        }
    }
}
