/*
 * Picks a trade day by market. Codes in the SH, SZ or US arrays get that market's day from
 * TradeDayUtil. Any other non-null code gets the HK day, and null returns null.
 */
package com.talrotia.library.utilities

import androidx.annotation.Keep
import com.talrotia.library.android.util.TradeDayUtil

@Keep
object Static108DataUtil {

    /**
     * Static 108 code definitions
     */
    var sh108Codes = arrayOf("60", "78")
    /**
     * These arrays are public vars, so callers can replace them and change which market a code
     * maps to.
     */
    var sz108Codes = arrayOf("70", "79")
    var us108Codes = arrayOf("90_US", "MS_IB")

    @JvmStatic
    fun getTradeDayFor108(code108: String?): String? {
        if (code108 == null) return null

        var tradeDay: String? = TradeDayUtil.getToday_HK()

        if (sh108Codes.contains(code108)) {
            tradeDay = TradeDayUtil.getToday_SH()
        } else if (sz108Codes.contains(code108)) {
            tradeDay = TradeDayUtil.getToday_SZ()
        } else if (us108Codes.contains(code108)) {
            tradeDay = TradeDayUtil.getToday_US()
        }
        return tradeDay
    }
}
