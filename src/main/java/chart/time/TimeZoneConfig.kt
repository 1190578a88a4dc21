/*
 * Pairs a Locale with a TimeZone and builds calendars, date formats and a fixed reference instant
 * from that pair. The companion picks a config from a code prefix: New York for US codes, GMT for
 * forex codes, and GMT+8 with the China locale otherwise. Equality and hashing compare only locale
 * and time zone, so two configs built separately for the same pair are equal.
 */
package chart.time

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

class TimeZoneConfig(val locale: Locale, val timeZone: TimeZone) {
    /**
     * Builds a new Calendar on every read, so a caller can mutate the one it gets without
     * affecting other callers.
     */
    val calendar: Calendar
        get() = Calendar.getInstance(timeZone, locale)

    // 7 January 1980, 00:00 in this time zone
    val defaultTime: Long
        get() {
            val instance = Calendar.getInstance(timeZone, locale)
            // clear() resets every field first, so the result is exactly midnight instead of
            // carrying over the current time of day.
            instance.clear()
            instance.set(1, 1980)
            instance.set(2, 0)
            instance.set(5, 7)
            return instance.getTimeInMillis()
        }

    /**
     * Returns a new formatter on each call, already set to this time zone.
     */
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat {
        val simpleDateFormat = SimpleDateFormat(pattern, locale)
        simpleDateFormat.setTimeZone(timeZone)
        return simpleDateFormat
    }

    override fun equals(other: Any?): Boolean {
        if (this === other) {
            return true
        }
        if (other !is TimeZoneConfig) {
            return false
        }
        if (locale != other.locale) {
            return false
        }
        if (timeZone != other.timeZone) {
            return false
        }
        return true
    }

    override fun hashCode(): Int {
        return (locale.hashCode() * 31) + timeZone.hashCode()
    }

    override fun toString(): String {
        return "TimeZoneType(locale=" + locale + ", timeZone=" + timeZone + ")"
    }

    companion object TimeZoneConfigFactory {
        @JvmStatic
        fun getDefault(): TimeZoneConfig {
            return TimeZoneConfig(Locale.CHINA, TimeZone.getTimeZone("GMT+08:00"))
        }

        fun getForexDefault(): TimeZoneConfig {
            return TimeZoneConfig(Locale.US, TimeZone.getTimeZone("GMT"))
        }

        @JvmStatic
        fun getUSDefault(): TimeZoneConfig {
            return TimeZoneConfig(Locale.US, TimeZone.getTimeZone("America/New_York"))
        }

        /**
         * For example, "US.AAPL" gives New York and "FOREX.EURUSD" gives GMT, while an empty or
         * unmatched code falls through to the GMT+8 default.
         */
        fun getTimeZoneType(code: String): TimeZoneConfig {
            if (isUsCode(code)) {
                return getUSDefault()
            }
            if (isForexCode(code)) {
                return getForexDefault()
            }
            return getDefault()
        }

        private fun isUsCode(code: String): Boolean {
            return !TextUtils.isEmpty(code) && code.startsWith("US")
        }

        private fun isForexCode(code: String): Boolean {
            return !TextUtils.isEmpty(code) && code.startsWith("FOREX.")
        }
    }
}
