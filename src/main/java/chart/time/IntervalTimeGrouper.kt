package chart.time

import com.talrotia.chart.library.data.config.Interval

class IntervalTimeGrouper(
    val timeZoneType: TimeZoneConfig,
    private val interval: Interval
) : TimeGrouper {
    // Aligns time to interval buckets counted from the time zone's reference date
    override fun group(time: Long): Long {
        // With interval 300000 and time = defaultTime + 700000, the remainder is 100000, giving
        // defaultTime + 600000 + offset. Times before defaultTime give a negative remainder and
        // round up.
        return time - (time - timeZoneType.defaultTime) % interval.getTime() + interval.getOffset()
    }
}
