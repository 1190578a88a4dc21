/*
 * Builds the DisplayTime slots that place bars on the chart's time axis, and marks which slots get
 * a label or a grid line. Intraday and five-day lists come from a session TimeModel stepped by the
 * interval's minutes through addSessionSlots. Day, week, month and year lists come from the chart
 * data's own keys and are padded forward to a minimum length. Every builder moves the calendar of
 * the container's timeZoneType to each key it reads. Builders that get past their early null
 * checks write the date format strings they need back onto the container, so callers see them as a
 * side effect.
 */
package chartstream

import chart.data2.ChartData
import chart.data2.ChartDataContainer
import chart.layout.TimeModel
import chart.time.DisplayTime
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.library.android.mq.chart.USTradePeriod
import java.util.Calendar
import java.util.Date

/**
 * Time axis slots of the quote page chart: intraday and five-day lists by market (HK, A-share, US
 * by trade period) and the recent day, week, month and year lists.
 */
object DisplayTimeFactory {

    /** HK: 09:30-12:00 and 13:00-16:00. */
    private val HK_TIME_MODEL = TimeModel(930, 1200, 1300, 1600)

    /** A-share: 09:30-11:30 and 13:00-15:00. */
    private val A_TIME_MODEL = TimeModel(930, 1130, 1300, 1500)

    /**
     * US sessions as the quote chart shades them: core 09:30-16:00, post-market to 20:00, and
     * pre-market from 00:00 (overnight, then 04:00-09:30) with the evening 21:00-24:00 part.
     */
    private fun usTimeModel(tradePeriod: USTradePeriod?): TimeModel = when (tradePeriod) {
        // Each pair of numbers is an hhmm start and end, so pre-market is two sections:
        // 00:00-16:00 and 21:00-24:00.
        USTradePeriod.PRE_MARKET -> TimeModel(0, 1600, 2100, 2400)
        // One section, core plus post-market: 09:30-20:00.
        USTradePeriod.POST_MARKET -> TimeModel(930, 2000)
        // ALL joins both extended sessions as 00:00-20:00 and 21:00-24:00; a null or any other
        // period falls through to the core 09:30-16:00.
        USTradePeriod.ALL -> TimeModel(0, 2000, 2100, 2400)
        else -> TimeModel(930, 1600)
    }

    object Creator {

        @JvmStatic
        fun createDisplayTimeListForHkInstantMinutes(dataContainer: ChartDataContainer?, interval: Interval): List<DisplayTime> =
            createInstantMinutes(dataContainer, interval, HK_TIME_MODEL)

        @JvmStatic
        fun createDisplayTimeListForAInstantMinutes(dataContainer: ChartDataContainer?, interval: Interval): List<DisplayTime> =
            createInstantMinutes(dataContainer, interval, A_TIME_MODEL)

        @JvmStatic
        fun createDisplayTimeListForUsInstantMinutes(dataContainer: ChartDataContainer?, interval: Interval, tradePeriod: USTradePeriod?): List<DisplayTime> =
            createInstantMinutes(dataContainer, interval, usTimeModel(tradePeriod))

        @JvmStatic
        fun createDisplayTimeListForHkFiveDays(dataContainer: ChartDataContainer?, interval: Interval, tradeDates: List<String>): List<DisplayTime> =
            createFiveDays(dataContainer, interval, tradeDates, HK_TIME_MODEL)

        @JvmStatic
        fun createDisplayTimeListForAFiveDays(dataContainer: ChartDataContainer?, interval: Interval, tradeDates: List<String>): List<DisplayTime> =
            createFiveDays(dataContainer, interval, tradeDates, A_TIME_MODEL)

        /**
         * The US five-day chart always uses the core session, whatever the intraday trade period.
         */
        @JvmStatic
        fun createDisplayTimeListForUSFiveDays(dataContainer: ChartDataContainer?, interval: Interval, tradeDates: List<String>): List<DisplayTime> =
            createFiveDays(dataContainer, interval, tradeDates, usTimeModel(USTradePeriod.CORE))

        /**
         * Daily bars: padding steps one day, and labels fall where the month changes.
         */
        @JvmStatic
        fun createDisplayTimeListForDays(dataContainer: ChartDataContainer?, barNumber: Int): List<DisplayTime> =
            createRecent(dataContainer, Calendar.DAY_OF_YEAR, Calendar.MONTH, barNumber, "yyyy-MM-dd", "yyyy-MM")

        /**
         * Weekly bars: padding steps one week, and labels fall at month changes as for days.
         */
        @JvmStatic
        fun createDisplayTimeListForWeeks(dataContainer: ChartDataContainer?, barNumber: Int): List<DisplayTime> =
            createRecent(dataContainer, Calendar.WEEK_OF_YEAR, Calendar.MONTH, barNumber, "yyyy-MM-dd", "yyyy-MM")

        /**
         * Monthly bars: padding steps one month, and labels fall where the year changes.
         */
        @JvmStatic
        fun createDisplayTimeListForMonths(dataContainer: ChartDataContainer?, barNumber: Int): List<DisplayTime> =
            createRecent(dataContainer, Calendar.MONTH, Calendar.YEAR, barNumber, "yyyy-MM", "yyyy")

        /** One slot per year (the year's last bar), labelled every ten years, padded to 21 years. */
        @JvmStatic
        fun createDisplayTimeListForYears(dataContainer: ChartDataContainer?): List<DisplayTime> {
            // No container or no default chart data gives an empty list and leaves the formats
            // unchanged.
            val chartData = dataContainer?.getDefaultChartData()?.chartData ?: return ArrayList()
            // The last key in the map's iteration order is taken as the latest year.
            val lastTimeKey = chartData.chartDataMap.keys.lastOrNull() ?: return ArrayList()
            val calendar = dataContainer.timeZoneType.calendar
            calendar.timeInMillis = lastTimeKey
            val lastYear = calendar.get(Calendar.YEAR)
            // groupBy keeps the keys' order, so each year's slot is its last key in that order;
            // the calendar is reused inside the lambda.
            val times = chartData.chartDataMap.keys.groupBy {
                calendar.timeInMillis = it
                calendar.get(Calendar.YEAR)
            }.values.map { DisplayTime(it.last()) }.toMutableList()
            // With under ten years only the first slot is labelled; the list cannot be empty here
            // because lastTimeKey exists.
            if (times.size < 10) {
                times.first().setDrawState(true)
            } else {
                // Otherwise a year is labelled when it is a multiple of ten years before the last:
                // with 2024 last, the 2024, 2014 and 2004 slots are labelled.
                times.forEach {
                    calendar.timeInMillis = it.timeKey
                    if ((lastYear - calendar.get(Calendar.YEAR)) % 10 == 0) it.setDrawState(true)
                }
            }
            // Pads to 21 slots, each one calendar year after the current last, so 15 years of data
            // gain six slots.
            while (times.size <= 20) {
                calendar.timeInMillis = times.last().timeKey
                calendar.add(Calendar.YEAR, 1)
                times.add(DisplayTime(calendar.timeInMillis))
            }
            dataContainer.dateFormat = "yyyy"
            dataContainer.axisDateFormat = "yyyy"
            return times
        }
    }

    /**
     * Every slot of the trading day of the last bar (today when there is none), then the bars
     * after the session end; labels on each new full hour.
     */
    private fun createInstantMinutes(dataContainer: ChartDataContainer?, interval: Interval, timeModel: TimeModel): List<DisplayTime> {
        // Without a container nothing is built and the axis format is left unchanged.
        if (dataContainer == null) return ArrayList()
        val calendar = dataContainer.timeZoneType.calendar
        // The trading day is taken from the last date, or from now when there are none, then cut
        // to midnight.
        calendar.time = dataContainer.getDates().lastOrNull() ?: Date()
        calendar.clearTimeOfDay()
        val times = mutableListOf<DisplayTime>()
        addSessionSlots(times, calendar.timeInMillis, interval, timeModel)
        // lastTime is added to the day's midnight millis as the session end; bars after it are
        // appended, which is why the list is sorted next.
        dataContainer.getDefaultChartData()?.chartData?.let { addTimesAfterClose(it, times, calendar.timeInMillis + timeModel.lastTime) }
        times.sortBy { it.timeKey }
        dataContainer.axisDateFormat = "HH"

        // The first slot is marked only if it falls on a full hour; after that, a slot is marked
        // when its hour differs from the previous slot's and that slot's isDrawLabel is false. At
        // one minute, HK 09:30 is not marked because its minute is 30, and 10:00 is marked when
        // 09:59's isDrawLabel is false.
        var lastHour = -1
        var lastTime: DisplayTime? = null
        times.forEach {
            calendar.timeInMillis = it.timeKey
            val hour = calendar.get(Calendar.HOUR_OF_DAY)
            if (lastHour == -1 && calendar.get(Calendar.MINUTE) == 0 || lastHour > -1 && lastTime?.isDrawLabel == false && lastHour != hour) {
                it.setDrawState(true)
            }
            lastTime = it
            lastHour = hour
        }
        return times
    }

    /** The session slots of each trade date (millis strings); a grid line where each day starts. */
    private fun createFiveDays(dataContainer: ChartDataContainer?, interval: Interval, tradeDates: List<String>, timeModel: TimeModel): List<DisplayTime> {
        // Chart data must exist, though its bars are not read; without it the list is empty and
        // the format is unchanged.
        if (dataContainer?.getDefaultChartData()?.chartData == null) return ArrayList()
        val calendar = dataContainer.timeZoneType.calendar
        val times = mutableListOf<DisplayTime>()
        // Each trade date is a millis string; one that does not parse as a Long is skipped, and
        // each date's slots start at its midnight.
        tradeDates.forEach { date ->
            val millis = date.toLongOrNull() ?: return@forEach
            calendar.timeInMillis = millis
            calendar.clearTimeOfDay()
            addSessionSlots(times, calendar.timeInMillis, interval, timeModel)
        }
        // Sorting puts each day's slots together, so the scan below sees one day change per
        // boundary.
        times.sortBy { it.timeKey }

        // At the first slot of each new day, and at the very last slot, a grid line is drawn there
        // and the slot midway since the previous boundary is labelled. With days at indices 0-99
        // and 100-199, grid lines fall at 100 and 199 and labels at 50 and 149.
        var lastDay = -1
        var lastIndex = 0
        times.forEachIndexed { index, time ->
            calendar.timeInMillis = time.timeKey
            val day = calendar.get(Calendar.DAY_OF_YEAR)
            if (lastDay > -1 && (lastDay != day || index == times.size - 1)) {
                time.isDrawGridLine = true
                times.getOrNull((index + lastIndex) / 2)?.isDrawLabel = true
                lastIndex = index
            }
            lastDay = day
        }
        // Only the axis format is set here; dateFormat keeps its previous value.
        dataContainer.axisDateFormat = "MM-dd"
        return times
    }

    /**
     * The last barNumber bars; a label where the boundary field (month or year) changes, or on the
     * first bar when none changes; padded to 20 slots with steps of stepField.
     */
    private fun createRecent(dataContainer: ChartDataContainer?, stepField: Int, boundaryField: Int, barNumber: Int,
                             dateFormat: String, axisDateFormat: String): List<DisplayTime> {
        // A null container gives an empty list with the formats untouched. A negative barNumber or
        // missing chart data gives an empty list but still sets both formats.
        if (dataContainer == null) return ArrayList()
        val times = mutableListOf<DisplayTime>()
        val chartData = dataContainer.getDefaultChartData()?.chartData
        if (barNumber > -1 && chartData != null) {
            val keys = chartData.chartDataMap.keys.toList()
            // Takes the last barNumber keys in map order: 100 keys and a barNumber of 60 give keys
            // 40-99. A barNumber above the size takes all keys, and zero takes none.
            keys.subList(maxOf(keys.size - barNumber, 0), keys.size).mapTo(times) { DisplayTime(it) }
            times.sortBy { it.timeKey }
            val calendar = dataContainer.timeZoneType.calendar
            // The -1 start never equals a calendar field value, so the first bar is never labelled
            // by a change.
            var last = -1
            var anyBoundary = false
            times.forEach {
                calendar.timeInMillis = it.timeKey
                val bucket = calendar.get(boundaryField)
                if (last != -1 && last != bucket) {
                    it.setDrawState(true)
                    anyBoundary = true
                }
                last = bucket
            }
            // With no boundary change in the window, the first bar carries the label.
            if (!anyBoundary) times.firstOrNull()?.setDrawState(true)
            // Pads from the last bar, one stepField unit at a time, up to 20 slots; 12 daily bars
            // gain eight later days, and padded slots stay unlabelled.
            times.lastOrNull()?.let { lastTime ->
                calendar.timeInMillis = lastTime.timeKey
                while (times.size < 20) {
                    calendar.add(stepField, 1)
                    times.add(DisplayTime(calendar.timeInMillis))
                }
            }
        }
        dataContainer.dateFormat = dateFormat
        dataContainer.axisDateFormat = axisDateFormat
        return times
    }

    /**
     * An interval of zero or negative minutes adds no slots.
     */
    private fun addSessionSlots(times: MutableList<DisplayTime>, dayStart: Long, interval: Interval, timeModel: TimeModel) {
        val minutes = interval.getMinutes()
        if (minutes <= 0) return
        for (section in timeModel.timeSections) {
            for (slot in 0 until section.getSlots(minutes)) {
                // Each slot's offset comes from the section for minutes * slot and is added to the
                // day start.
                val time = DisplayTime(dayStart + section.getTime(minutes * slot))
                // A slot already in the list, as DisplayTime's equals decides, is not added again.
                if (!times.contains(time)) times.add(time)
            }
        }
    }

    /** Bars past the session end are kept; with none, and no slot reaching it, the end itself is added. */
    private fun addTimesAfterClose(chartData: ChartData, times: MutableList<DisplayTime>, closeMillis: Long) {
        // Checked before any bars are added, so only session slots count towards reaching the
        // close.
        val reachesClose = times.any { it.timeKey >= closeMillis }
        val after = chartData.chartDataMap.keys.filter { it > closeMillis }.map { DisplayTime(it) }
        times.addAll(after)
        if (after.isEmpty() && !reachesClose) times.add(DisplayTime(closeMillis))
    }

    /**
     * Moves the calendar to midnight of its current date, in the calendar's own time zone.
     */
    private fun Calendar.clearTimeOfDay() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
