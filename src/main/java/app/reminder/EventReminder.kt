/*
 * Turns compact event codes into reminder text for Hong Kong and A-share stocks. getEventReminder
 * chooses the market, then the short or long form. Hong Kong data is either the literal HK_IPO or
 * a three-part pipe string holding an event type and an epoch-millisecond date. A-share data is a
 * code such as XR or ST. Most paths return an empty string for bad input instead of null or an
 * exception, and dividend-type texts get a dividend| prefix so callers can tell them apart.
 */
package app.reminder

import android.content.Context
import com.dorravio.android.talrotia.R
import java.util.TimeZone
import org.joda.time.DateTimeZone
import org.joda.time.Days
import org.joda.time.LocalDate

/**
 * 生成事件提醒文案
 */
internal object EventReminder {
    /**
     * A fixed UTC+8 offset, so today and the event day are both taken as calendar days in that
     * zone, whatever the device zone is.
     */
    private val timeZone = DateTimeZone.forTimeZone(TimeZone.getTimeZone("GMT+08:00"))

    /**
     * 构建HK模式场景下对应的事件提醒文案
     */
    private fun buildHkReminder(context: Context, originData: String?): String {
        if (originData.isNullOrEmpty()) {
            return ""
        }
        // Exactly three parts are required: the first is ignored, the second is the type 1 to 4,
        // and the third is an instant in epoch milliseconds.
        val params = originData.split("|")
        if (params.size != 3) {
            return ""
        }
        val eventType = params.getOrElse(1) { "" }.ifEmpty { "" }.toIntOrNull() ?: return ""
        val eventDate = params.getOrElse(2) { "" }.ifEmpty { "" }.toLongOrNull() ?: return ""
        // Counts whole days from today to the event day. The result is negative for past events,
        // e.g. an event dated tomorrow gives 1.
        val days = runCatching {
            val today = LocalDate.now(timeZone)
            val nextEventDate = LocalDate(eventDate, timeZone)
            Days.daysBetween(today, nextEventDate).days
        }.getOrNull() ?: return ""
        val message = runCatching {
            // Two or more days ahead gives the count, the day unit and the type name. An unknown
            // type leaves the name empty, so only the count and unit remain.
            if (days >= 2) {
                val typeName = when (eventType) {
                    1 -> context.getString(R.string.com_talrotia_reminder_exdate)
                    2 -> context.getString(R.string.com_talrotia_reminder_paydate)
                    3 -> context.getString(R.string.com_talrotia_reminder_dividend)
                    4 -> context.getString(R.string.com_talrotia_reminder_results)
                    else -> ""
                }
                "$days${context.getString(R.string.com_talrotia_reminder_day_unit)}$typeName"
            } else if (days == 1) {
                // Tomorrow and today have texts for only some types; the rest yield null, which
                // becomes an empty string at the end.
                when (eventType) {
                    1 -> context.getString(R.string.com_talrotia_reminder_next_exdate)
                    4 -> context.getString(R.string.com_talrotia_reminder_next_results)
                    else -> null
                }
            } else if (days == 0) {
                when (eventType) {
                    1 -> context.getString(R.string.com_talrotia_reminder_today_exdate)
                    2 -> context.getString(R.string.com_talrotia_reminder_today_payable)
                    4 -> context.getString(R.string.com_talrotia_reminder_today_results)
                    else -> null
                }
            } else {
                // Past events report only for types 3 and 4, e.g. type 1 with days -3 gives an
                // empty string.
                when (eventType) {
                    3 -> context.getString(R.string.com_talrotia_reminder_lastest_dividen)
                    4 -> context.getString(R.string.com_talrotia_reminder_lastest_results)
                    else -> null
                }
            }
        }.getOrNull()
        // For type 3 this prefix is added only in the branches that produce text: two or more days
        // ahead, or past.
        return message?.let {
            // 派息类提醒加上 dividend| 前缀
            if (eventType == 3) "dividend|$it" else it
        } ?: ""
    }

    /**
     * 构建HK模式场景下对应的事件提醒短文案
     */
    private fun buildHkShortReminder(context: Context, originData: String?): String {
        if (originData.isNullOrEmpty()) {
            return ""
        }
        // Runs the same three-part check as the long form, but never reads the date, so an
        // unparsable third part still yields a type name.
        val params = originData.split("|")
        if (params.size != 3) {
            return ""
        }
        val eventType = params.getOrElse(1) { "" }.ifEmpty { "" }.toIntOrNull() ?: return ""
        return runCatching {
            when (eventType) {
                1 -> context.getString(R.string.com_talrotia_reminder_exdate)
                2 -> context.getString(R.string.com_talrotia_reminder_paydate)
                3 -> context.getString(R.string.com_talrotia_reminder_dividend)
                4 -> context.getString(R.string.com_talrotia_reminder_results)
                else -> ""
            }
        }.getOrDefault("")
    }

    /**
     * 获取事件提醒内容
     */
    @JvmStatic
    fun getEventReminder(context: Context, originData: String?, isShort: Boolean, isHkMode: Boolean): String {
        return if (isHkMode) {
            getEventReminderHk(context, originData, isShort)
        } else {
            getEventReminderAShare(context, originData, isShort)
        }
    }

    /**
     * 获取A股事件提醒内容
     */
    @JvmStatic
    fun getEventReminderAShare(context: Context, originData: String?, isShort: Boolean): String {
        // The short and long A-share forms use parallel string sets keyed by the same codes.
        return if (isShort) {
            getEventReminderAShareShort(context, originData)
        } else {
            getEventReminderAShare(context, originData)
        }
    }

    /**
     * 获取A股事件提醒短内容
     */
    @JvmStatic
    fun getEventReminderAShareShort(context: Context, originData: String?): String {
        if (originData.isNullOrEmpty()) {
            return ""
        }
        // Latin codes match case-insensitively, e.g. xd becomes XD; 退市 is unchanged by uppercase.
        val eventType = originData.uppercase()
        val msgRes = when (eventType) {
            "XR" -> R.string.com_talrotia_reminder_ex_date1_short
            "XD" -> R.string.com_talrotia_reminder_ex_date2_short
            "DR" -> R.string.com_talrotia_reminder_ex_date3_short
            "PT" -> R.string.com_talrotia_reminder_transfer_short
            "*ST", "SST", "S*ST" -> R.string.com_talrotia_reminder_risk_short
            "ST" -> R.string.com_talrotia_reminder_risk_short
            "S" -> R.string.com_talrotia_reminder_reforming_short
            "N" -> R.string.com_talrotia_reminder_new_listing_short
            "NST" -> R.string.com_talrotia_reminder_new_risk_short
            "退市" -> R.string.com_talrotia_reminder_delisting_short
            else -> null
        }
        // 除权除息类提醒加上 dividend| 前缀
        val hasPay = eventType == "DR" || eventType == "XD" || eventType == "XR"
        // An unknown code gives an empty string with no prefix, because hasPay is true only for
        // XR, XD and DR.
        return runCatching {
            val content = msgRes?.let { context.getString(it) } ?: ""
            if (hasPay) "dividend|$content" else content
        }.getOrDefault("")
    }

    /**
     * 获取HK事件提醒内容
     * @param isShort 为true时返回短内容
     */
    @JvmStatic
    fun getEventReminderHk(context: Context, originData: String?, isShort: Boolean): String {
        // Null data fails this equality test and falls through to the builders, which return an
        // empty string for null.
        return if (originData.equals("HK_IPO", ignoreCase = true)) {
            //ipo
            context.getString(if (isShort) R.string.com_talrotia_reminder_new_ipo_short else R.string.com_talrotia_reminder_new_ipo)
        } else if (isShort) {
            //短内容
            buildHkShortReminder(context, originData)
        } else {
            buildHkReminder(context, originData)
        }
    }

    /**
     * 获取A股事件提醒内容
     */
    @JvmStatic
    fun getEventReminderAShare(context: Context, originData: String?): String {
        if (originData.isNullOrEmpty()) {
            return ""
        }
        val eventType = originData.uppercase()
        // Unlike the short form, an unknown code returns early from inside the when, so msgRes
        // always holds a resource id after it.
        val msgRes = when (eventType) {
            "XR" -> R.string.com_talrotia_reminder_ex_date1
            "XD" -> R.string.com_talrotia_reminder_ex_date2
            "DR" -> R.string.com_talrotia_reminder_ex_date3
            "PT" -> R.string.com_talrotia_reminder_transfer
            "*ST", "SST", "S*ST" -> R.string.com_talrotia_reminder_risk
            "ST" -> R.string.com_talrotia_reminder_risk
            "S" -> R.string.com_talrotia_reminder_reforming
            "N" -> R.string.com_talrotia_reminder_new_listing
            "NST" -> R.string.com_talrotia_reminder_new_risk
            "退市" -> R.string.com_talrotia_reminder_delisting
            else -> return ""
        }
        // 除权除息类提醒加上 dividend| 前缀
        val hasPay = eventType == "DR" || eventType == "XD" || eventType == "XR"
        // Example: xd is uppercased to XD, resolved to the ex_date2 text and returned as dividend|
        // followed by that text.
        return runCatching {
            val content = context.getString(msgRes)
            if (hasPay) "dividend|$content" else content
        }.getOrDefault("")
    }
}
