/*
 * Keeps the latest listed-IPO records keyed by code. refreshListedIpoCache requests them, and a
 * non-null response is parsed and replaces the whole map. getListedIpoData returns a record only
 * when it allows custom calculation and is listed today.
 */
package app.ipo

import app.quote.DataRequests
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.android.util.TradeDayUtil
import com.android.volley.VolleyError

object ListedIpoCache {
    private val cacheByCode = HashMap<String, TalroTiaListedIpoData>()

    /**
     * Strips slashes from listDate and compares it with the trade day from
     * TradeDayUtil.getToday_HK(); an empty value on either side means not listed today.
     */
    private fun isListedToday(
        data: TalroTiaListedIpoData
    ): Boolean {
        val listDate = data.listDate
            .replace("/", "")

        if (listDate.isEmpty()) {
            return false
        }

        val today = TradeDayUtil.getToday_HK()

        if (today.isNullOrEmpty()) {
            return false
        }

        return listDate == today
    }

    private fun onResponse(result: String?) {
        if (result == null) {
            return
        }
        refreshCacheFromResponse(result)
    }

    private fun ignoreError(error: VolleyError) {}

    @JvmStatic
    fun getListedIpoData(
        code: String?
    ): TalroTiaListedIpoData? {
        if (code.isNullOrEmpty()) {
            return null
        }
        // Tries the code as given first, then as reformatted by StringUtil.formatCode with width
        // 5.
        val data =
            cacheByCode[code]
                ?: cacheByCode[StringUtil.formatCode(code, 5)]
                ?: return null

        if (!data.isCustomCalculationAvailable()) {
            return null
        }
        if (!isListedToday(data)) {
            return null
        }

        return data
    }

    @JvmStatic
    fun refreshCacheFromResponse(response: String) {
        val result = ListedIpoParser.formatListedIpo(
            response = response
        )
        // An empty or unparseable response keeps the old entries instead of wiping the cache; for
        // duplicate codes, associateBy keeps the last record.
        if (result.isEmpty()) {
            return
        }
        cacheByCode.clear()
        cacheByCode.putAll(
            result.associateBy { it.code })
    }

    @JvmStatic
    fun refreshListedIpoCache() {
        DataRequests.requestMarketIPOListed(
            {
                onResponse(it)
            },
            {
                ignoreError(it)
            }
        )
    }
}
