package chart.time

import java.util.Calendar

class DayTimeGrouper(val timeZoneType: TimeZoneConfig) : TimeGrouper {
    // Midnight of the last day of the month that contains time
    override fun group(time: Long): Long {
        // 11, 12, 13, 14, 5 and 2 are HOUR_OF_DAY, MINUTE, SECOND, MILLISECOND, DAY_OF_MONTH and
        // MONTH. The getter returns a fresh Calendar.
        val calendar: Calendar = timeZoneType.calendar
        calendar.setTimeInMillis(time)
        calendar.set(11, 0)
        calendar.clear(12)
        calendar.clear(13)
        calendar.clear(14)
        calendar.set(5, 1)
        calendar.add(2, 1)
        // 15 Mar → 1 Mar 00:00 → 1 Apr 00:00 → 31 Mar 00:00. December rolls into the next January
        // first.
        return calendar.getTimeInMillis() - getDayTime()
    }
}
