/*
 * Snaps a time down to the interval grid anchored at defaultTime, then adds the offset: with
 * interval 60000, anchor 0 and time 125000, the result is 120000.
 */
package app.chart.time

import com.talrotia.chart.library.data.config.Interval

class IntervalGrouping (
    val timeZoneType: TimeZoneType,
    private val interval: Interval
): Grouper {

    override fun group(time: Long): Long {
        return time - (time - timeZoneType.defaultTime) % interval.getTime() + interval.getOffset()
    }
}
