/*
 * Looks up stocks that match a typed code through an autocomplete service. request builds the
 * query URL from the search type and display language. The string response is parsed into
 * StockStruct entries collected in one shared Vector, which is passed to the caller's callback
 * with the original, unstripped code as key.
 */
package app.chart

import android.text.TextUtils
import app.futures.data.StockStruct
import app.url.ServiceUrl
import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.external.utils.SettingLibHelper
import com.android.volley.VolleyError
import java.net.URLEncoder
import java.util.Vector
import org.json.JSONArray
import org.json.JSONObject

object StockSearch {
    /**
     * The same instance goes to every callback and is cleared at the start of the next parse, so
     * its contents last only until then.
     */
    private val stockResults: Vector<StockStruct> = Vector<StockStruct>()

    interface SearchCallback {
        fun callback(key: String?, stockList: Vector<StockStruct>?)
    }

    private fun parseSearchResponse(
        searchCallback: SearchCallback,
        key: String,
        searchType: Int,
        result: String?
    ) {
        stockResults.clear()
        if (result != null && result.isNotEmpty()) {
            try {
                val dataJA =
                    JSONArray(result.substring(result.indexOf("["), result.lastIndexOf("]") + 1))
                var dataObj: Any
                for (i in 0 until dataJA.length()) {
                    dataObj = dataJA.get(i)
                    if (dataObj is JSONObject) {
                        stockResults.add(
                            StockStruct(
                                if (searchType == 1) dataObj.getString("mscode") else dataObj.getString(
                                    "code"
                                ), dataObj.getString("namech"), dataObj.getString("nameen")
                            )
                        )
                    }
                }
            } catch (_: Throwable) {
                // ignored
            }
        }
        searchCallback.callback(key, stockResults)
    }


    /**
     * Failures that reach this listener are dropped, and the search callback is not called for
     * them.
     */
    private fun handleSearchError(error: VolleyError) {
        // ignored
    }

    @JvmStatic
    fun request(
        code: String,
        searchType: Int,
        callback: SearchCallback
    ) {
        val baseUrl: String = ServiceUrl.AutoComplete.getReplacedDomain()
        val exchangeStr: String = when (searchType) {
            0 -> "HK"
            // Search types 0, 1 and 2 map to these exchange values; any other type sends an empty
            // exchange.
            1 -> "US&uscode=IB"
            2 -> "AS2"
            else -> ""
        }

        val lang = if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "SC" else "TC"
        var queryStr: String? = try {
            // For type 0 with an all-digit code, leading zeros are removed but at least one
            // character is kept, so "00005" gives "5" and "000" gives "0". If encoding fails, the
            // query is empty.
            @Suppress("REGEXP_REPLACE_FIRST_APPROX_SUSPICIOUS")
            URLEncoder.encode(
                if (searchType == 0 && TextUtils.isDigitsOnly(code)) "^0+(?!$)".toRegex()
                    .replaceFirst(code, "") else code,
                "utf-8"
            )
        } catch (_: Throwable) {
            null
        }

        queryStr = queryStr ?: ""
        val requestUrl =
            "$baseUrl?lang=$lang&exchange=$exchangeStr&q=$queryStr"
        RequestCommand.send4StringData(
            { result ->
                parseSearchResponse(
                    callback,
                    code,
                    searchType,
                    result
                )
            },
            ::handleSearchError,
            requestUrl, ""
        )
    }
}
