package chartstream

import chart.data2.ChartData
import chart.data2.ChartDataContainer
import chart.time.TimeZoneConfig
import com.talrotia.chart.library.data.config.Interval
import com.talrotia.library.android.mq.chart.USTradePeriod
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** The quote chart's time axis: session slots by market and trade period, and the five-day day marks. */
@RunWith(RobolectricTestRunner::class)
class DisplayTimeFactoryTest {

    private val hk = TimeZoneConfig.getDefault()
    private fun hkTime(text: String) = hk.getSimpleDateFormat("yyyyMMddHHmm").parse(text)!!.time
    private fun hkText(time: Long) = hk.getSimpleDateFormat("yyyyMMddHHmm").format(time)

    @Test
    fun intradaySlotsFollowTheMarketSessions() {
        // No bars yet: today's slots. HK 5-minute: 09:30-12:00 (30) and 13:00-16:00 (36), then
        // (a data set being there) the close.
        val hkContainer = ChartDataContainer("00700", Interval.MIN_5, hk)
        hkContainer.addData("default", ChartData())
        val hkTimes = DisplayTimeFactory.Creator.createDisplayTimeListForHkInstantMinutes(hkContainer, Interval.MIN_5)
        assertEquals(67, hkTimes.size)
        assertEquals("1155", hkText(hkTimes[29].timeKey).takeLast(4))
        assertEquals("1300", hkText(hkTimes[30].timeKey).takeLast(4))
        assertEquals("1600", hkText(hkTimes.last().timeKey).takeLast(4))
        // The first label is on the first full hour.
        assertEquals("1000", hkText(hkTimes.first { it.isDrawLabel }.timeKey).takeLast(4))

        // No data set: the slots alone. A-share 15-minute: 09:30-11:30 (8) and 13:00-15:00 (8).
        assertEquals(16, DisplayTimeFactory.Creator.createDisplayTimeListForAInstantMinutes(
            ChartDataContainer("SH.600000", Interval.MIN_15, hk), Interval.MIN_15).size)

        // US 30-minute: core 09:30-16:00 (13); post-market runs to 20:00 (21).
        val us = TimeZoneConfig.getUSDefault()
        assertEquals(13, DisplayTimeFactory.Creator.createDisplayTimeListForUsInstantMinutes(
            ChartDataContainer("US.AAPL", Interval.MIN_30, us), Interval.MIN_30, USTradePeriod.CORE).size)
        assertEquals(21, DisplayTimeFactory.Creator.createDisplayTimeListForUsInstantMinutes(
            ChartDataContainer("US.AAPL", Interval.MIN_30, us), Interval.MIN_30, USTradePeriod.POST_MARKET).size)
    }

    @Test
    fun fiveDaysMarkWhereEachDayStarts() {
        val container = ChartDataContainer("00700", Interval.MIN_30, hk)
        container.addData("default", ChartData())
        val days = listOf(hkTime("202612140000").toString(), hkTime("202612150000").toString(), "not a date")
        val times = DisplayTimeFactory.Creator.createDisplayTimeListForHkFiveDays(container, Interval.MIN_30, days)
        // 30-minute HK day: 5 + 6 slots.
        assertEquals(22, times.size)
        assertEquals("202612150930", hkText(times[11].timeKey))
        assertTrue(times[11].isDrawGridLine)
        assertTrue(times[5].isDrawLabel)
        assertEquals("MM-dd", container.axisDateFormat)
    }
}
