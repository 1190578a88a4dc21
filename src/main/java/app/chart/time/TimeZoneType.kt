/*
 * Bundles a locale and a time zone, so calendars, date formats and a fixed reference instant all
 * use one zone; the Factory picks a preset from the prefix of a code.
 */
package app.chart.time

import android.text.TextUtils
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

data class TimeZoneType (
    val locale: Locale,
    val timeZone: TimeZone
) {
    /**
     * Builds a new Calendar on each read, so callers can change its fields without affecting
     * anyone else.
     */
    val calendar: Calendar
        get() = Calendar.getInstance(this.timeZone, this.locale)

    fun getSimpleDateFormat(pattern: String): SimpleDateFormat {
        val simpleDateFormat = SimpleDateFormat(pattern, this.locale)
        simpleDateFormat.timeZone = this.timeZone
        return simpleDateFormat
    }

    /**
     * Clears every field before setting year, month and day, so the result is midnight of that day
     * in this zone. IntervalGrouping uses it as its grid anchor.
     */
    val defaultTime: Long
        get() {
            val calendar = Calendar.getInstance(this.timeZone, this.locale)
            calendar.clear()
            calendar[Calendar.YEAR] = 1980
            calendar[Calendar.MONTH] = 0
            calendar[Calendar.DAY_OF_MONTH] = 7
            return calendar.timeInMillis
        }

    companion object Factory {
        /**
         * Each preset getter builds a fresh instance; because this is a data class, presets
         * compare equal by locale and zone.
         */
        @JvmStatic
        val default: TimeZoneType
            get() {
                return TimeZoneType(
                    Locale.CHINA,
                    TimeZone.getTimeZone("GMT+08:00")
                )
            }

        @JvmStatic
        @get:JvmName("getUSDefault")
        val usDefault: TimeZoneType
            get() {
                return TimeZoneType(
                    Locale.US,
                    TimeZone.getTimeZone("America/New_York")
                )
            }

        /**
         * Checks the US prefix before the FOREX. prefix; an empty code or any other code gets the
         * GMT+08:00 preset.
         */
        fun getTimeZoneType(code: String): TimeZoneType {
            return if (isUsCode(code)) usDefault else if (isForexCode(code)) forexDefault else default
        }

        private fun isUsCode(code: String?): Boolean {
            return !TextUtils.isEmpty(code) && code!!.startsWith("US")
        }

        private fun isForexCode(code: String?): Boolean {
            return !TextUtils.isEmpty(code) && code!!.startsWith("FOREX.")
        }

        val forexDefault: TimeZoneType
            get() {
                return TimeZoneType(
                    Locale.US,
                    TimeZone.getTimeZone("GMT")
                )
            }
    }
}
