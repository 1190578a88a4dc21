package com.talrotia.chart.library.data.config

import chart.time.TimeZoneConfig
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/** Interval rules: feed field ids, server request codes and the bar a time falls in. */
@RunWith(RobolectricTestRunner::class)
class IntervalTest {

    private val hk = TimeZoneConfig.getTimeZoneType("00700")
    private fun hkTime(text: String) = hk.getSimpleDateFormat("yyyyMMddHHmmss").parse(text)!!.time

    @Test
    fun feedFieldsAndRequestCodes() {
        assertEquals(Interval.MIN_5, Interval.getInterval("i5a"))
        assertEquals(Interval.MIN_60, Interval.getInterval("I60US"))
        assertEquals(Interval.WEEK, Interval.getInterval("I104"))
        assertNull(Interval.getInterval("I10"))
        // Minute bars send their minutes; day/week/month send 100..102, or 103..105 for an index.
        assertEquals("15", Interval.MIN_15.getServerRequestFormat(true))
        assertEquals("100", Interval.DAY.getServerRequestFormat(false))
        assertEquals("105", Interval.MONTH.getServerRequestFormat(true))
    }

    @Test
    fun barsAreKeyedByTheirEnd() {
        // A 5-minute bar is keyed by its closing minute: 09:31:20 belongs to the 09:35 bar.
        assertEquals(hkTime("20261215093500"), Interval.MIN_5.getTimeGrouper(hk).group(hkTime("20261215093120")))
        // A day bar starts at local midnight.
        assertEquals(hkTime("20261215000000"), Interval.DAY.getTimeGrouper(hk).group(hkTime("20261215153000")))
        // A month bar is keyed by the month's last day.
        assertEquals(hkTime("20260331000000"), Interval.MONTH.getTimeGrouper(hk).group(hkTime("20260315120000")))
        assertEquals("yyyyMMddHHmm", Interval.MIN_1.getTimeFormat(hk).toPattern())
    }
}
