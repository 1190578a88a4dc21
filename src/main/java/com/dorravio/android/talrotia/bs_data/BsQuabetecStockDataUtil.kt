/*
 * Keeps per-exchange in-memory tables of stock codes, filled from a server list, with the last
 * good payload kept in SharedPreferences as a fallback. initData fetches the raw text or reads the
 * stored copy, and handleQuabetecData parses it into exchange groups. Each non-empty group then
 * replaces its table wholesale. The getters hand out snapshot copies, and isQuabetec rewrites a
 * short code into the table key format before lookup. Until a load completes, every table is empty
 * and isQuabetec returns false.
 */
package com.dorravio.android.talrotia.bs_data

import android.content.Context
import androidx.core.content.edit
import app.fennelix.BsStockObject
import app.fennelix.StockListParser
import com.talrotia.library.android.util.StringUtil
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.AppLogger
import com.dorravio.android.request.ApiRepositories

object BsQuabetecStockDataUtil {
    /**
     * Serializes table replacements across coroutines, while the per-map synchronized blocks also
     * exclude readers on other threads.
     */
    private val mutex = Mutex()
    private val hkQuabetec = mutableMapOf<String, BsStockObject>()
    private val shQuabetec = mutableMapOf<String, BsStockObject>()
    private val szQuabetec = mutableMapOf<String, BsStockObject>()
    private val usQuabetec = mutableMapOf<String, BsStockObject>()
    private val ipoQuabetec = mutableMapOf<String, BsStockObject>()

    /**
     * Each getter copies under the map's lock, so callers can iterate freely and a later reload
     * never changes a map they already hold.
     */
    @JvmStatic
    val quabetecMapHk: Map<String, BsStockObject>
        get() = synchronized(hkQuabetec) { hkQuabetec.toMap() }
    @JvmStatic
    val quabetecMapIpo: Map<String, BsStockObject>
        get() = synchronized(ipoQuabetec) { ipoQuabetec.toMap() }
    @JvmStatic
    val quabetecMapSh: Map<String, BsStockObject>
        get() = synchronized(shQuabetec) { shQuabetec.toMap() }
    @JvmStatic
    val quabetecMapSz: Map<String, BsStockObject>
        get() = synchronized(szQuabetec) { szQuabetec.toMap() }
    @JvmStatic
    val quabetecMapUs: Map<String, BsStockObject>
        get() = synchronized(usQuabetec) { usQuabetec.toMap() }
    @JvmStatic
    fun initData(context:Context) {
        // Fire-and-forget load on the IO dispatcher that always forces a network refresh; the
        // scope is not kept, so this call returns at once and cannot cancel the load.
        CoroutineScope(Dispatchers.IO).launch {
            initData(context,true)
        }
    }
    @JvmStatic
    fun isQuabetec(code : String?): Boolean {
        if (code.isNullOrEmpty()) return false
        return when {
            // For example, "SH.600000" is looked up as "SH-A:600000"; the SZ branch works the same
            // way with the "SZ-A" prefix.
            code.startsWith("SH.") -> synchronized(shQuabetec) { shQuabetec.containsKey(code.replace("SH.",ExchangeCode.SH.code+":")) }
            code.startsWith("SZ.") -> synchronized(szQuabetec) { szQuabetec.containsKey(code.replace("SZ.",ExchangeCode.SZ.code+":")) }
            // All-digit codes are treated as HK and looked up under the "HKEX:" prefix, followed
            // by the code as returned by StringUtil.formatCode with width 5.
            StringUtil.isNumeric(code) -> synchronized(hkQuabetec) { hkQuabetec.containsKey(ExchangeCode.HK.code+":"+StringUtil.formatCode(code, 5)) }
            else -> synchronized(usQuabetec) { usQuabetec.containsKey(code.replace("US.",ExchangeCode.US.code+":")) }
        }
    }
    private suspend fun handleQuabetecData(data:String) {
        coroutineScope {
            // Group keys that match no ExchangeCode resolve to null and are skipped. Empty groups
            // are also skipped, so a response missing one exchange leaves that table as it was.
            StockListParser.parseBSQuabetecStockList(data).forEach { entry ->
                when (ExchangeCode.fromKey(entry.key)) {
                    ExchangeCode.HK -> if (entry.value.isNotEmpty())
                        mutex.withLock {
                        synchronized(hkQuabetec) {
                            // Clear and putAll run under one lock, so a reader sees either the old
                            // table or the new one, never a mix.
                            hkQuabetec.clear()
                            hkQuabetec.putAll(entry.value)
                        }
                    }
                    ExchangeCode.SH -> if (entry.value.isNotEmpty())
                        mutex.withLock {
                        synchronized(shQuabetec) {
                            shQuabetec.clear()
                            shQuabetec.putAll(entry.value)
                        }
                    }
                    ExchangeCode.SZ -> if (entry.value.isNotEmpty())
                        mutex.withLock {
                        synchronized(szQuabetec) {
                            szQuabetec.clear()
                            szQuabetec.putAll(entry.value)
                        }
                    }
                    ExchangeCode.US -> if (entry.value.isNotEmpty())
                        mutex.withLock {
                        synchronized(usQuabetec) {
                            usQuabetec.clear()
                            usQuabetec.putAll(entry.value)
                        }
                    }
                    ExchangeCode.IPO -> if (entry.value.isNotEmpty())
                        mutex.withLock {
                        synchronized(ipoQuabetec) {
                            ipoQuabetec.clear()
                            ipoQuabetec.putAll(entry.value)
                        }
                    }
                    null -> null
                }
            }
        }
    }
    @JvmStatic
    suspend fun initData(
        context: Context,
        needRefresh : Boolean
    ) = coroutineScope {
        // The "QUABETEC" entry holds the raw text of the last fetch that parsed without error.
        val sp = context.getSharedPreferences("BS_TABLE", Context.MODE_PRIVATE)
        val historyData = sp.getString("QUABETEC", "")?: ""
        // The network is used when a refresh is forced or nothing is stored yet; otherwise the
        // stored copy is parsed.
        if(needRefresh || historyData.isEmpty()) {
            runCatching {
                val data = ApiRepositories.fenneLixQuabetecApiRepository.getBsQuabetecStockList().getOrThrow()
                // An empty body is turned into a failure so that the stored-copy fallback below
                // runs.
                if (data.isEmpty()) {
                    throw Exception("Empty Data")
                } else {
                    handleQuabetecData(data)
                    // Saved only after parsing returned normally, so text that threw during
                    // parsing is never stored.
                    sp.edit { putString("QUABETEC", data) }
                }
            }.onFailure {
                handleQuabetecData(sp.getString("QUABETEC", "") ?: "") // use the stored data as backup
                AppLogger.e(it,"initData failed")
            }
        } else {
            handleQuabetecData(historyData)
        }
    }
    enum class ExchangeCode(val code : String) {
        HK("HKEX"),
        SH("SH-A"),
        SZ("SZ-A"),
        US("US"),
        IPO("PRE-IPO");
        companion object {
            private val availableExchangeCodes: List<ExchangeCode> by lazy { entries }
            /**
             * Lookup matches the code strings, not the enum names, after uppercasing: "pre-ipo"
             * gives IPO, but "IPO" gives null.
             */
            private val keyToInstance: Map<String, ExchangeCode> by lazy{availableExchangeCodes.associateBy { it.code }}
            fun fromKey(key: String?): ExchangeCode? {
                return keyToInstance[key?.uppercase()]
            }
        }
    }
}
