package app.reminder

import org.joda.time.DateTimeZone
import org.joda.time.LocalDate
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import java.util.TimeZone

/** The event reminder line a quote shows (HK: ex-date / results countdowns; A shares: XR/XD/ST codes). */
@RunWith(RobolectricTestRunner::class)
class EventReminderTest {
    private val context = RuntimeEnvironment.getApplication()

    @Test
    fun hkCountdownAndAShareCodes() {
        val hk = DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT+08:00"))
        val inFiveDays = LocalDate.now(hk).plusDays(5).toDateTimeAtStartOfDay(hk).millis
        assertEquals("5 days to Ex-date", EventReminder.getEventReminder(context, "00700|1|$inFiveDays", false, true))
        assertEquals("IPO", EventReminder.getEventReminder(context, "hk_ipo", true, true))
        // Ex-dividend codes carry the "dividend|" prefix the quote page uses to pick its icon.
        assertEquals("dividend|Ex-dividend today", EventReminder.getEventReminder(context, "xd", false, false))
        assertEquals("", EventReminder.getEventReminder(context, "ZZ", false, false))
    }
}
