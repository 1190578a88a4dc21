/*
 * Builds the DisplayTime tick lists for a chart's time axis for five kinds of range: one trading
 * day in minutes, a set of trade dates, recent day, week or month bars, and whole years. Each
 * builder reads time keys from the container's default chart data. It steps a Calendar taken from
 * the container's timeZoneType to read hours, days, months or years, flags selected ticks for
 * labels or grid lines, and writes matching format strings back to the container. The public
 * builders run inside runCatching, so a thrown exception yields an empty list instead of
 * propagating.
 */
package app.chart.feed

import chart.time.DisplayTime
import app.chart.time.TimeZoneType
import chart.data2.ChartData
import chart.data2.ChartDataContainer
import chart.layout.TimeModel
import com.talrotia.chart.library.data.config.Interval
import java.util.Calendar
import java.util.Date
import java.util.TreeMap

object TimeAxisBuilder {

    /**
     * 创建时间轴显示数据
     */
    object TimeListFactory {

        /**
         * Produces one trading day of evenly spaced ticks. Every time section of the model is cut
         * into interval.minutes slots, each offset from the calendar's instant. Data keys past the
         * model's last time are then appended, the list is sorted and hour changes are marked.
         * When showingHours is given, only the hours listed in it get drawState.
         */
        @JvmStatic
        @JvmOverloads
        fun createDisplayTimeListForInstantMinutes(
                chartDataContainer: ChartDataContainer?,
                interval: Interval,
                timeModel: TimeModel,
                showingHours: IntArray? = null
        ): MutableList<DisplayTime> {
            // A null container ends the block with an empty list, and a thrown exception makes
            // getOrNull return null, which also becomes an empty list.
            return runCatching {
                val dataContainer = chartDataContainer ?: return@runCatching mutableListOf()
                val calendar = dataContainer.timeZoneType.calendar
                // Slots are offset from the latest date in the container. With no dates they start
                // from today's midnight in the container's time zone.
                val currentDate = dataContainer.getDates().lastOrNull()
                if (currentDate == null) {
                    calendar.time = Date()
                    calendar.clearTimeOfDay()
                } else {
                    calendar.time = currentDate
                }

                val dayTimes = mutableListOf<DisplayTime>()
                // 生成当日的全部时间点
                for (section in timeModel.timeSections) {
                    // Each slot's position is section.getTime(interval.minutes * slot) added to
                    // the calendar's millis. With a 5-minute interval, slot 3 asks the section for
                    // getTime(15).
                    val numberOfTimesUnits = section.getSlots(interval.minutes)
                    for (slot in 0 until numberOfTimesUnits){
                        val day = DisplayTime(offsetTimeMillis(calendar, section.getTime(interval.minutes * slot)))
                        // contains skips a tick equal to one already added, so sections that
                        // produce the same instant add it only once.
                        if(!dayTimes.contains(day)){
                            dayTimes.add(day)
                        }
                    }
                }
                //确保日期还是从0点开始
                calendar.clearTimeOfDay()
                //补全最后交易时间之后的时间刻度
                chartDataContainer.defaultChartData?.chartData?.let {
                    // Keys lying after the model's last time of this day are appended; when
                    // neither data nor slots reach that time, the last time itself is appended
                    // instead.
                    dayTimes.addAll(collectTimeKeysAfter(it, dayTimes, calendar, timeModel))
                }
                // 时间按升序排序
                dayTimes.sortWith(Comparator { o1, o2 -> compareValues(o1.timeKey, o2.timeKey) })

                // The intraday axis labels show the hour only.
                chartDataContainer.axisDateFormat = "HH"

                // markLabelDraws works on a clone of this calendar and sets its millis per tick,
                // so only the calendar's zone settings affect the hours it reads.
                calendar.clearTimeOfDay()
                // The array is passed as the single vararg element, which markLabelDraws reads as
                // showingHours[0]. Omitting it leaves the vararg empty, and every qualifying tick
                // is marked.
                if (showingHours != null) {
                    //分钟数据支持配置显示某些时间整点的刻度线
                    markLabelDraws(calendar, dayTimes, showingHours)
                } else {
                    markLabelDraws(calendar, dayTimes)
                }
            }.getOrNull() ?: mutableListOf()
        }

        /**
         * 创建5日的时间显示数据
         * @param chartDataContainer 数据容器
         * @param interval 当前显示的时间间隔
         * @param tradeDates 当前显示的日期
         * @param timeModel 当前显示的数据交易时间
         */
        @JvmStatic
        fun createDisplayTimeListForFiveDays(chartDataContainer: ChartDataContainer?, interval: Interval,tradeDates:List<String>,timeModel: TimeModel): List<DisplayTime> {
            // The block yields null when the container, its default chart data or its chart data
            // is missing, which becomes an empty list. An empty date list returns emptyList()
            // straight from the function.
            return runCatching {
                val dataContainer = chartDataContainer ?: return@runCatching null
                val defaultChartData = dataContainer.defaultChartData?: return@runCatching null
                val chartData = defaultChartData.chartData?: return@runCatching null

                val displayTimes = mutableListOf<DisplayTime>()
                val calendar = dataContainer.timeZoneType.calendar
                val currentDate = dataContainer.getDates().lastOrNull() ?: return emptyList()
                calendar.time = currentDate

                val sortMap = TreeMap(chartData.chartDataMap)
                val test = sortMap.keys.mapNotNull {
                    val firstTradeDate = tradeDates.first().toLongOrNull()
                    if (firstTradeDate != null && it < firstTradeDate){
                        return@mapNotNull it
                    }
                    return@mapNotNull null
                }
                test.forEach{
                    sortMap.remove(it)
                }
                //创建数据刻度并排序
                tradeDates.forEach {
                    // Each trade date string is parsed as epoch millis. One that fails to parse
                    // leaves the calendar where it was: on the previous trade date, or on the
                    // container's latest date for the first one.
                    it.toLongOrNull()?.let {
                        calendar.timeInMillis = it
                    }
                    timeModel.timeSections.forEach { section ->
                        val numberOfTimesUnits = section.getSlots(interval.minutes)
                        for (slot in 0 until numberOfTimesUnits){
                            val day = DisplayTime(offsetTimeMillis(calendar, section.getTime(interval.minutes * slot)))
                            if(!displayTimes.contains(day)){
                                displayTimes.add(day)
                            }
                        }
                    }
                }
                // Sorting by timeKey makes the ticks of one calendar day contiguous, which the
                // day-change scan below depends on.
                displayTimes.sortWith { o1, o2 -> compareValues(o1.timeKey, o2.timeKey) }

                //标记刻度线
                calendar.clearTimeOfDay()
                // tempDayOfYears holds the previous tick's day of year (-1 before the first tick),
                // and lastIndex holds the index where the current day began.
                var tempDayOfYears:Int = -1
                var lastIndex = 0

                displayTimes.forEachIndexed { index, displayTime ->
                    calendar.timeInMillis = displayTime.timeKey
                    val dayOfYears = calendar.get(Calendar.DAY_OF_YEAR)
                    // Three days of 48 ticks occupy indices 0–47, 48–95 and 96–143. At 48 a grid
                    // line is drawn and the label goes to (48+0)/2 = 24. At 96 the label goes to
                    // (96+48)/2 = 72. At the last index, 143, a grid line is drawn and the label
                    // goes to (143+96)/2 = 119, so each day's label sits midway through its ticks.
                    if (tempDayOfYears > -1 &&(tempDayOfYears!=dayOfYears || index == displayTimes.size-1)) {
                        displayTime.drawGridLine = true
                        displayTimes.getOrNull((index+lastIndex)/2)?.isDrawLabel = true
                        lastIndex = index
                    }
                    tempDayOfYears = dayOfYears
                }

                // The axis labels show month and day.
                dataContainer.axisDateFormat = "MM-dd"

                displayTimes
            }.getOrNull()?: mutableListOf()
        }

        /**
         * 日、周、月周期
         */
        private enum class DisplayPeriod { DAY, WEEK, MONTH }

        /**
         * 创建日、周、月的显示刻度线和标签
         */
        @JvmStatic
        private fun createRecentDisplayTimes(
            chartDataContainer: ChartDataContainer?,
            period: DisplayPeriod,
            barNumber: Int
        ): List<DisplayTime> {
            // A negative barNumber or a null container leaves the list empty, yet the formats
            // below are still written to a non-null container. Any exception yields emptyList.
            return runCatching {
                val displayTimes = mutableListOf<DisplayTime>()

                if (barNumber > -1 && chartDataContainer != null) {
                    val chartData = chartDataContainer.defaultChartData?.chartData
                    if (chartData != null) {
                        // Keeps at most the last barNumber keys in key iteration order. With 300
                        // keys and barNumber 120, start is 180 and keys 180..299 are kept;
                        // barNumber 0 keeps none.
                        val start = maxOf(chartData.size - barNumber, 0)
                        val keysRange = chartData.keys.toList().subList(start, chartData.size)
                        displayTimes.addAll(keysRange.map { DisplayTime(it) })
                        displayTimes.sortWith { o1, o2 ->
                            compareValues(
                                o1.timeKey,
                                o2.timeKey
                            )
                        }

                        // 应用周期性标签（week 选用 3 个月周期）
                        val timeZoneType = chartDataContainer.timeZoneType
                        val periodInfo = timeZoneType
                        val calendar = periodInfo.calendar
                        // Without any month change (day and week bars) or year change (month
                        // bars), no tick would be labelled, so the first one is marked instead.
                        var hasPeriodBoundary = hasPeriodBoundary(displayTimes, period, timeZoneType)
                        if (!hasPeriodBoundary) {
                            displayTimes.firstOrNull()?.drawState = true
                        } else {
                            if (period == DisplayPeriod.WEEK) {
                                val lastTimeKey = displayTimes.lastOrNull()
                                val targetOffset = if (lastTimeKey != null) {
                                    calendar.timeInMillis = lastTimeKey.timeKey
                                    // Week bars label only every third month change, aligned with
                                    // the month of the newest bar. Calendar.MONTH is zero-based,
                                    // so a last bar in August gives 7 % 3 = 1. Month starts in
                                    // February, May, August and November then get drawState true,
                                    // and the other month starts are set to false.
                                    calendar.get(Calendar.MONTH) % 3
                                } else 0

                                var last = -1
                                displayTimes.forEach { dt ->
                                    calendar.timeInMillis = dt.timeKey
                                    val bucket = calendar.get(Calendar.MONTH)
                                    if (last != -1 && last != bucket) {
                                        dt.drawState = (bucket % 3 == targetOffset)
                                    }
                                    last = bucket
                                }
                            } else {
                                // Day bars mark the first bar of each new month and month bars the
                                // first bar of each new year. The first bar in the list is never
                                // marked here, because last is still -1 when it is read.
                                val field = when (period) {
                                    DisplayPeriod.DAY -> Calendar.MONTH
                                    DisplayPeriod.WEEK -> Calendar.MONTH
                                    DisplayPeriod.MONTH -> Calendar.YEAR
                                }
                                var last = -1
                                displayTimes.forEach { dt ->
                                    calendar.timeInMillis = dt.timeKey
                                    val bucket = calendar.get(field)
                                    if (last != -1 && last != bucket) dt.drawState = true
                                    last = bucket
                                }
                            }

                        }

                        // 不足20条时补齐
                        calendar.clearTimeOfDay()
                        // Short lists are padded to 20 ticks by stepping one day, week or month
                        // past the last bar. For example, 15 daily bars get 5 more ticks on
                        // consecutive calendar days. Counting starts from the last bar's exact
                        // time, because its millis overwrite the cleared calendar.
                        if (displayTimes.size < 20) {
                            val lastTimeKey = displayTimes.lastOrNull()
                            if (lastTimeKey != null) {
                                calendar.timeInMillis = lastTimeKey.timeKey
                                val field = when (period) {
                                    DisplayPeriod.DAY -> Calendar.DAY_OF_YEAR
                                    DisplayPeriod.WEEK -> Calendar.WEEK_OF_YEAR
                                    DisplayPeriod.MONTH -> Calendar.MONTH
                                }
                                val need = 20 - displayTimes.size
                                for (i in 0 until need) {
                                    calendar.add(field, 1)
                                    displayTimes.add(DisplayTime(calendar.timeInMillis))
                                }
                            }
                        }
                    }
                }

                // 日期格式与坐标轴格式设置
                chartDataContainer?.dateFormat = when (period) {
                    // Sets the date format for each bar.
                    DisplayPeriod.DAY -> "yyyy-MM-dd"
                    DisplayPeriod.WEEK -> "yyyy-MM-dd"
                    DisplayPeriod.MONTH -> "yyyy-MM"
                }
                // Axis labels are one level coarser than the bars: the month for day and week
                // bars, the year for month bars.
                chartDataContainer?.axisDateFormat = when (period) {
                    DisplayPeriod.DAY -> "yyyy-MM"
                    DisplayPeriod.WEEK -> "yyyy-MM"
                    DisplayPeriod.MONTH -> "yyyy"
                }

                displayTimes
            }.getOrNull()?:emptyList()
        }

        /**
         * 判断是否存在“时间级别”的边界（如换年、换月），用于决定是否需要锚定第一根 K 线绘制日期标签
         */
        private fun hasPeriodBoundary(
            list: MutableList<DisplayTime>,
            period: DisplayPeriod,
            timeZoneType: TimeZoneType
        ): Boolean {
            // Returns true at the first pair of neighbouring ticks whose month (day and week
            // periods) or year (month period) differs. An empty or one-element list returns false.
            val field = when (period) {
                DisplayPeriod.DAY -> Calendar.MONTH
                DisplayPeriod.WEEK -> Calendar.MONTH
                DisplayPeriod.MONTH -> Calendar.YEAR
            }
            val calendar = timeZoneType.calendar
            calendar.clearTimeOfDay()
            var last = -1
            list.forEach {
                calendar.timeInMillis = it.timeKey
                val bucket = calendar.get(field)
                if (last != -1 && bucket != last) {
                    return true
                }
                last = bucket
            }
            return false
        }

        /**
         * The day, week and month builders differ only in the period they pass on.
         */
        @JvmStatic
        fun createDisplayTimeListForDays(dataContainer: ChartDataContainer?, barNumber: Int): List<DisplayTime> =
            createRecentDisplayTimes(dataContainer, DisplayPeriod.DAY, barNumber)

        @JvmStatic
        fun createDisplayTimeListForWeeks(dataContainer: ChartDataContainer?, barNumber: Int): List<DisplayTime> =
            createRecentDisplayTimes(dataContainer, DisplayPeriod.WEEK, barNumber)

        @JvmStatic
        fun createDisplayTimeListForMonths(dataContainer: ChartDataContainer?, barNumber: Int): List<DisplayTime> =
            createRecentDisplayTimes(dataContainer, DisplayPeriod.MONTH, barNumber)

        @JvmStatic
        fun createDisplayTimeListForYears(dataContainer: ChartDataContainer?): MutableList<DisplayTime> {
            // Exceptions or missing chart data yield an empty ArrayList, and a key set with no
            // keys returns one straight from the function.
            return runCatching {
                val chartData = dataContainer?.defaultChartData?.chartData ?: return@runCatching null
                val timeZoneType = dataContainer.timeZoneType
                val newDisplayTimes = mutableListOf<DisplayTime>()
                val lastTimeKey = chartData.keys.lastOrNull() ?: return ArrayList()
                val calendar = timeZoneType.calendar
                calendar.timeInMillis = lastTimeKey
                // Labels are placed relative to this newest year.
                val year = calendar.get(Calendar.YEAR)

                // groupBy keeps years in the order they first appear, and each year contributes
                // its last key in iteration order as its single tick.
                chartData.keys.groupBy {
                    val calendar = timeZoneType.calendar
                    calendar.timeInMillis = it
                    calendar.get(Calendar.YEAR)
                }.forEach {
                    it.value.lastOrNull()?.let { dt -> newDisplayTimes.add(DisplayTime(dt)) }
                }

                // With fewer than 10 years, only the first tick is labelled. Otherwise a tick is
                // labelled when its year is a multiple of 10 years before the newest, so with
                // newest year Y the ticks for Y, Y-10 and Y-20 are marked.
                if (newDisplayTimes.size < 10) {
                    newDisplayTimes.first().drawState = true
                }else{
                    for (i in 0 until newDisplayTimes.size) {
                        val displayTime = newDisplayTimes[i]
                        val calendar = timeZoneType.calendar
                        calendar.timeInMillis = displayTime.timeKey
                        if ((year - calendar.get(Calendar.YEAR)) % 10 == 0) {
                            displayTime.drawState = true
                        }
                    }
                }

                // The key set is non-empty here, so the list holds at least one tick and the loop
                // ends. It appends one year after the last tick until 21 ticks exist, so 5 years
                // of data get 16 padded years.
                while (newDisplayTimes.size<=20){
                    newDisplayTimes.lastOrNull()?.let {
                        timeZoneType.calendar
                        val calendar = timeZoneType.calendar
                        calendar.timeInMillis = it.timeKey
                        calendar.add(Calendar.YEAR,1)
                        newDisplayTimes.add(DisplayTime(calendar.timeInMillis))
                    }
                }

                dataContainer.dateFormat = "yyyy"
                dataContainer.axisDateFormat = "yyyy"

                newDisplayTimes
            }.getOrNull()?:ArrayList()
        }
        /**
         * 从可默认时间开始，将后面的时间刻度添加到当前刻度集合中
         */
        private fun collectTimeKeysAfter(
            chartData: ChartData,
            displayTimes: MutableList<DisplayTime>,
            calendar: Calendar,
            timeModel: TimeModel
        ): MutableList<DisplayTime> {
            val result = mutableListOf<DisplayTime>()
            val seconds = calendar.clone() as Calendar
            // The cutoff is the calendar's instant plus timeModel.getLastTime(). The caller has
            // just reset the calendar to midnight, so this is the model's last time on that day.
            val millis = offsetTimeMillis(seconds, timeModel.getLastTime())
            // containedLast is true when a generated slot already reaches or passes the cutoff.
            val containedLast = displayTimes.any { it.timeKey >= millis }
            // Only keys strictly later than the cutoff are taken, in the map's key order, and the
            // caller sorts them afterwards.
            for (timeKey in chartData.chartDataMap.keys) {
                if (timeKey > millis) {
                    result.add(DisplayTime(timeKey))
                }
            }
            // With no later data and no slot at or past the cutoff, the cutoff itself becomes a
            // tick, so the axis still ends there.
            if (result.isEmpty() && !containedLast) {
                result.add(DisplayTime(millis))
            }
            return result
        }

        /**
         * 标记需要绘制标签的时间刻度
         */
        private fun markLabelDraws(
            calendar: Calendar,
            displayTimes: MutableList<DisplayTime>,
            vararg showingHours: IntArray
        ): MutableList<DisplayTime> {
            // Works on a copy of the list, but the DisplayTime objects are shared, so drawState
            // changes also show in the caller's list.
            val markedTimes = displayTimes.toMutableList()
            var lastHour = -1
            var lastDisplayTime: DisplayTime? = null
            val cloneTimeZoneCalendar = calendar.clone() as Calendar
            markedTimes.forEach {
                cloneTimeZoneCalendar.timeInMillis = it.timeKey
                val hour = cloneTimeZoneCalendar.get(Calendar.HOUR_OF_DAY)
                // && binds tighter than ||. The first tick qualifies only when it falls on a whole
                // hour. A later tick qualifies when its hour differs from the previous tick's and
                // that previous tick's isDrawLabel is false. With ticks at 9:30, 9:35 … 10:00,
                // 9:30 is skipped and 10:00 qualifies.
                if (lastHour == -1 && cloneTimeZoneCalendar.get(Calendar.MINUTE) == 0 || lastHour > -1 && lastDisplayTime != null &&
                    !lastDisplayTime!!.isDrawLabel && lastHour != hour
                ) {
                    // With showingHours, a qualifying tick is marked only if its hour is listed.
                    // For example, {10, 14} marks the 10:00 and 14:00 changes but not 11:00.
                    if (showingHours.isNotEmpty()) {
                        if (showingHours[0].contains(hour)) {
                            it.drawState = true
                        }
                    } else {
                        it.drawState = true
                    }
                }
                lastDisplayTime = it
                lastHour = hour
            }

            return markedTimes
        }


    }

    /**
     * The offset is added to the millisecond value unchanged, so callers must supply it in
     * milliseconds.
     */
    private fun offsetTimeMillis(calendar: Calendar, minuteOffset: Long): Long {
        return calendar.timeInMillis + minuteOffset
    }

    /**
     * 将时间归零
     */
    private fun Calendar.clearTimeOfDay() {
        set(Calendar.HOUR_OF_DAY, 0)
        set(Calendar.MINUTE, 0)
        set(Calendar.SECOND, 0)
        set(Calendar.MILLISECOND, 0)
    }
}
