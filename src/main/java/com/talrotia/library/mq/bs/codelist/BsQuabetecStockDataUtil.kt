/*
 * Keeps five in-memory tables of marginable stocks, one per exchange, and answers whether a stock
 * code appears in them. initData downloads the stock list or reads the copy saved in shared
 * preferences, and updateMaps parses that text into the tables. isQuabetec and the read-only
 * getters use those tables. Until initData has filled them, every lookup returns false and the
 * getters return empty maps.
 */
package com.talrotia.library.mq.bs.codelist

import android.content.Context
import androidx.core.content.edit
import logging.Logger
import com.dorravio.android.request.RequestManager
import com.talrotia.library.android.util.StringUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import model.ChartLayoutConfig
import model.MarginableStock

object BsQuabetecStockDataUtil {
    /**
     * Keys have the form "<ExchangeCode.code>:<symbol>", for example "SH-A:600000", which
     * isQuabetec rebuilds from the caller's code.
     */
    private val hkMap = mutableMapOf<String, MarginableStock>()
    private val shMap = mutableMapOf<String, MarginableStock>()
    private val szMap = mutableMapOf<String, MarginableStock>()
    private val usMap = mutableMapOf<String, MarginableStock>()
    private val ipoMap = mutableMapOf<String, MarginableStock>()
    /**
     * Replaces a table only when the parsed list has a non-empty map for that exchange, so an
     * exchange missing from the data keeps its earlier entries. Keys that fromKey does not
     * recognize are skipped.
     */
    private fun updateMaps(data: String) {
        val parsedList = ChartLayoutConfig.parseBSQuabetecStockList(data)
        parsedList.forEach { (key, map) ->
            when (ExchangeCode.fromKey(key)) {
                ExchangeCode.HK -> if (map.isNotEmpty()) {
                    hkMap.clear()
                    hkMap.putAll(map)
                }

                ExchangeCode.SH -> if (map.isNotEmpty()) {
                    shMap.clear()
                    shMap.putAll(map)
                }

                ExchangeCode.SZ -> if (map.isNotEmpty()) {
                    szMap.clear()
                    szMap.putAll(map)
                }

                ExchangeCode.US -> if (map.isNotEmpty()) {
                    usMap.clear()
                    usMap.putAll(map)
                }

                ExchangeCode.IPO -> if (map.isNotEmpty()) {
                    ipoMap.clear()
                    ipoMap.putAll(map)
                }

                else -> {}
            }
        }
        mapOf(
            "quabetecMapHk" to hkMap.size,
            "quabetecMapSh" to shMap.size,
            "quabetecMapSz" to szMap.size,
            "quabetecMapUs" to usMap.size,
            "quabetecMapIpo" to ipoMap.size
        ).toList().joinToString("; ") { "${it.first}(${it.second})" }
    }

    /**
     * Each getter returns a new map built by toMap, so callers cannot change the stored table.
     */
    @JvmStatic
    val quabetecMapHk: Map<String, MarginableStock>
        get() = hkMap.toMap()
    @JvmStatic
    val quabetecMapIpo: Map<String, MarginableStock>
        get() = ipoMap.toMap()
    @JvmStatic
    val quabetecMapSh: Map<String, MarginableStock>
        get() = shMap.toMap()
    @JvmStatic
    val quabetecMapSz: Map<String, MarginableStock>
        get() = szMap.toMap()
    @JvmStatic
    val quabetecMapUs: Map<String, MarginableStock>
        get() = usMap.toMap()

    @JvmStatic
    fun initData(context: Context) {
        // Starts a new IO scope on each call and does not wait for it, so the tables may still be
        // empty when this returns. It always asks for a fresh download.
        CoroutineScope(Dispatchers.IO).launch { initData(context, true) }
    }

    @JvmStatic
    fun isQuabetec(code: String?): Boolean {
        if (code.isNullOrEmpty())
            return false
        // The SH and SZ prefixes are checked before the numeric test. For example, "SH.600000"
        // becomes the key "SH-A:600000" and is looked up in the SH table.
        return when {
            code.startsWith("SH.") -> shMap.containsKey(
                code.replace(
                    "SH.",
                    "${ExchangeCode.SH.code}:"
                )
            )

            code.startsWith("SZ.") -> szMap.containsKey(
                code.replace(
                    "SZ.",
                    "${ExchangeCode.SZ.code}:"
                )
            )

            // All-digit codes are treated as HK codes and formatted with StringUtil.formatCode at
            // width 5 before the lookup. Any other code goes to the US table, and a code without
            // "US." is looked up unchanged.
            StringUtil.isNumeric(code) -> hkMap.containsKey("${ExchangeCode.HK.code}:${StringUtil.formatCode(code, 5)}")
            else -> usMap.containsKey(code.replace("US.", "${ExchangeCode.US.code}:"))
        }
    }

    // Uses the cached list unless a refresh is requested; on a failed refresh falls back to the cache.
    @JvmStatic
    suspend fun initData(context: Context, updateFromInter: Boolean): Any = coroutineScope {
        val sharedPreferences = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE)
        val data = sharedPreferences.getString("QUABETEC", "") ?: ""
        // The cached string is used only when no refresh is asked for and the cache is not empty.
        // Otherwise the code downloads the list.
        if (!updateFromInter && data.isNotEmpty()) {
            updateMaps(data)
            Unit
        } else {
            runCatching {
                val response =
                    RequestManager.fenneLixQuabetecApiRepository.getBsQuabetecStockList().getOrThrow()
                // The response is saved before it is parsed. An empty response is thrown as a
                // failure so that the fallback path runs.
                if (response.isNotEmpty()) {
                    sharedPreferences.edit {
                        putString("QUABETEC", response)
                    }
                    updateMaps(response)
                } else {
                    throw Exception("Empty Data")
                }
            }.onFailure { e ->
                val backup = sharedPreferences.getString("QUABETEC", "")
                updateMaps(backup ?: "")
                Logger.e(e, "initData failed")
            }
        }
    }

    enum class ExchangeCode(val code: String) {
        HK("HKEX"),
        SH("SH-A"),
        SZ("SZ-A"),
        US("US"),
        IPO("PRE-IPO");

        companion object {
            /**
             * The list holds all five constants.
             */
            private val availableExchangeCodes by lazy {
                listOf(HK, SH, SZ, US, IPO)
            }
            private val keyToInstance: Map<String, ExchangeCode> by lazy {
                availableExchangeCodes.associateBy { it.code }
            }

            /**
             * The key is uppercased before lookup, so "hkex" maps to HK. A null or unknown key
             * returns null.
             */
            fun fromKey(key: String?): ExchangeCode? =
                key?.uppercase()?.let { keyToInstance[it] }
        }
    }
}
