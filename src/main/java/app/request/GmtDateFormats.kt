/*
 * Builds date formatters pinned to the China locale and a fixed GMT+08:00 offset, creating a new
 * instance on each call.
 */
package app.request

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object GmtDateFormats {

    val chinaLocale: Locale = Locale.CHINA

    val gmtPlus8Zone: TimeZone = TimeZone.getTimeZone("GMT+08:00")

    @JvmStatic
    fun getSimpleDateFormat(pattern: String) =
        SimpleDateFormat(pattern, chinaLocale).apply {
            timeZone = gmtPlus8Zone
        }
}
