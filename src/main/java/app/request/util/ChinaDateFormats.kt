/*
 * Builds SimpleDateFormat objects fixed to the China locale and the GMT+08:00 zone.
 */
package app.request.util

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

object ChinaDateFormats {
    private val chinaLocale = Locale.CHINA
    private val gmtPlus8Zone = TimeZone.getTimeZone("GMT+08:00")

    /**
     * 获取神州东八区指定风格的格式化类
     */
    @JvmStatic
    fun getSimpleDateFormat(pattern: String): SimpleDateFormat {
        // Each call returns a new formatter, so callers never share one.
        return SimpleDateFormat(pattern, chinaLocale).apply { timeZone = gmtPlus8Zone }
    }
}
