/*
 * Caches bond nominal entries fetched from a remote repository and answers case-insensitive
 * lookups by exchange and product code. Lookups find nothing until initBsBondNominalData has
 * succeeded once. One mutex guards both refills and reads, and the blocking variants wrap the
 * suspend lookups for Java callers.
 */
package app.stock

import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.request.bs_data.bond.model.BsBondNominalData
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import logging.Logger

object BsBondNominalDataUtil {
    /**
     * Keeps a lookup from seeing the list between a refill's clear and addAll.
     */
    private val mutex = Mutex()
    private val nominalDataList = mutableListOf<BsBondNominalData>()

    @JvmStatic
    fun getDefaultNominalBlocked(exchangeCode: String, productCode: String): String? = runBlocking { getDefaultNominal(exchangeCode, productCode) }

    @JvmStatic
    fun isBondStockCodeBlocked(exchangeCode: String, productCode: String): Boolean = runBlocking { isBondStockCode(exchangeCode, productCode) }

    suspend fun getDefaultNominal(exchangeCode: String?, productCode: String?): String? {
        mutex.withLock {
            return nominalDataList.find { it.exchangeCode?.equals(exchangeCode, true) == true && it.productCode?.equals(productCode, true) == true }
                ?.defaultNominal
        }
    }

    suspend fun initBsBondNominalData(): Result<Boolean> = coroutineScope {
        return@coroutineScope runCatching {
            val result = ApiRepositories.getFenneLixBondApiRepository().getBsBondNominalList().getOrThrow()
            // An empty response counts as failure, so the previously cached list stays in place.
            if (result.isEmpty()) {
                throw Exception("Empty List")
            }
            mutex.withLock {
                nominalDataList.clear()
                // The Boolean returned by addAll becomes the value of the successful Result.
                nominalDataList.addAll(result)
            }
        }.onFailure {
            Logger.e(it, "initBsBondNominalData failed")
        }
    }

    suspend fun isBondStockCode(exchangeCode: String?, productCode: String?): Boolean {
        mutex.withLock {
            if (exchangeCode.isNullOrEmpty() || productCode.isNullOrEmpty() || nominalDataList.isEmpty()) {
            }
            // An entry with a null code never matches, and neither does a null argument.
            return nominalDataList.any { it.exchangeCode?.equals(exchangeCode, true) == true && it.productCode?.equals(productCode, true) == true }
        }
    }
}
