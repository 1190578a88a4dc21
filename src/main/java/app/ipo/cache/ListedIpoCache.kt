/*
 * Keeps an in-memory map of listed IPO records keyed by code. refreshListedIpoCache starts the
 * request, and a non-null response is parsed and replaces the whole map. Lookups return a record
 * only if it allows custom calculation and lists on the current Hong Kong trade day.
 */
package app.ipo.cache

import app.quote.DataRequests
import com.dorravio.android.talrotia.ipo.model.TalroTiaListedIpoData
import com.talrotia.library.android.util.StringUtil
import com.talrotia.library.android.util.TradeDayUtil
import com.android.volley.VolleyError

internal object ListedIpoCache {
    private val cache = HashMap<String, TalroTiaListedIpoData>()
    fun refreshCacheIfNotNull(response: String?) {
        response?.let { refreshCacheFromResponse(it) }
    }
    /**
     * Request errors are ignored, so the map keeps its last contents.
     */
    fun onRequestError(error: VolleyError) {}

    fun getListedIpoData(code: String?): TalroTiaListedIpoData? {
        if (code.isNullOrEmpty()) return null
        var data = cache[code]
        // A miss on the raw key is retried with the key from StringUtil.formatCode(code, 5).
        if (data == null) data = cache[StringUtil.formatCode(code, 5)]
        if (data == null || !data.isCustomCalculationAvailable()) return null
        return if (data.isListedToday()) data else null
    }

    fun refreshListedIpoCache() {
        DataRequests.requestMarketIPOListed(::refreshCacheIfNotNull, ::onRequestError)
    }

    fun TalroTiaListedIpoData.isListedToday(): Boolean {
        // Slashes are removed before comparing with TradeDayUtil's today string; an empty listing
        // date or today value counts as not listed today.
        val listDate = listDate.replace("/", "")
        if (listDate.isEmpty()) return false

        val today = TradeDayUtil.getToday_HK()?.takeIf { it.isNotEmpty() } ?: return false
        return listDate == today
    }

    fun refreshCacheFromResponse(response: String) {
        val list = ListedIpoParser.formatListedIpo(response)
        // An empty parse result leaves the previous entries in place.
        if (list.isEmpty()) return
        cache.clear()
        cache.putAll(list.associateBy(TalroTiaListedIpoData::code))
    }
}
