/*
 * Sends a stock-code autocomplete query over Volley and turns the JSON array in the reply into
 * StockStruct entries for a callback. Language comes from the app setting, and the market number
 * picks the exchange parameter.
 */
package com.talrotia.library.android.util

import android.text.TextUtils

import app.url.AbstractUrl
import app.futures.data.StockStruct

import com.talrotia.library.android.request.RequestCommand
import com.talrotia.library.external.utils.SettingLibHelper
import com.android.volley.VolleyError

import java.net.URLEncoder
import java.util.Vector

import org.json.JSONArray
import org.json.JSONObject

object StockSearchUtil {

    /**
     * Shared by all requests and cleared on every reply. The same instance goes to each callback,
     * so a list a caller keeps is overwritten by the next reply.
     */
    private val cachedStocks = Vector<StockStruct>()

    @JvmStatic
    fun request(code: String, market: Int, callback: StockSearchCallback) {
        val domain = AbstractUrl.AutoCompleteUrl.replacedDomain
        // Any market other than 0, 1 or 2 sends an empty exchange.
        val exchange = when (market) {
            0 -> "HK"
            1 -> "US&uscode=IB"
            2 -> "AS2"
            else -> ""
        }
        val lang = if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "SC" else "TC"
        val query = code.let {
            // For example, "00700" becomes "700" and "000" becomes "0"; non-digit codes and other
            // markets pass through unchanged.
            if (market == 0 && TextUtils.isDigitsOnly(it)) {
                //Remove leading '0's, keeping a single "0" when the code is all zeros
                it.replaceFirst("^0+(?!$)".toRegex(), "")
            } else it
        }.let {
            // If encoding fails, the query is sent empty.
            runCatching { URLEncoder.encode(it, "utf-8") }.getOrNull()
        } ?: ""
        val requestUrl = "${domain}?lang=${lang}&exchange=${exchange}&q=${query}"
        // The error handler does nothing, so on a failed request the callback is never called.
        RequestCommand.send4StringData(
            { parseAndDeliver(callback, code, market, it) },
            { onRequestError(it) },
            requestUrl,
            ""
        )
    }

    @JvmStatic
    private fun parseAndDeliver(callback: StockSearchCallback, searchKey: String, market: Int, response: String?) {
        cachedStocks.clear()
        if (!response.isNullOrEmpty()) {
            runCatching {
                // Keeps only the text from the first '[' to the last ']'. If either bracket is
                // missing, substring throws and runCatching swallows it, so the callback gets an
                // empty list. A failure partway through the loop keeps the entries already added.
                val jsonString = response.substring(
                    response.indexOf("["),
                    response.lastIndexOf("]") + 1
                )
                val jsonArray = JSONArray(jsonString)
                for (i in 0 until jsonArray.length()) {
                    val stock = (jsonArray[i] as? JSONObject) ?: continue
                    // US results (market 1) take their code from "mscode"; other markets use
                    // "code".
                    val code = if (market == 1) stock.getString("mscode") else stock.getString("code")
                    val nameCh = stock.getString("namech")
                    val nameEn = stock.getString("nameen")
                    cachedStocks.add(StockStruct(code, nameCh, nameEn))
                }
            }
        }
        // Called for every successful reply, even when the list is empty.
        callback.callback(searchKey, cachedStocks)
    }

    @JvmStatic
    private fun onRequestError(error: VolleyError) {
        return
    }

    fun interface StockSearchCallback {
        fun callback(key: String, stockList: Vector<StockStruct>)
    }
}
