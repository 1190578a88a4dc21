/*
 * Groups a time by month. It moves the time to midnight on the first of the following month in the
 * zone's calendar, then subtracts dayTime, so every time in one month yields the same key.
 */
package app.chart.time

import java.util.Calendar

class MonthGrouping(
    val timeZoneType: TimeZoneType
): Grouper {
    val dayTime: Long
        get() = TimeUtils.dayMillis(this)

    override fun group(time: Long): Long {
        val calendar = timeZoneType.calendar
        calendar.timeInMillis = time
        calendar[Calendar.HOUR_OF_DAY] = 0
        calendar.clear(Calendar.MINUTE)
        calendar.clear(Calendar.SECOND)
        calendar.clear(Calendar.MILLISECOND)
        calendar[Calendar.DAY_OF_MONTH] = 1
        calendar.add(Calendar.MONTH, 1)
        return calendar.timeInMillis - dayTime
    }
}
