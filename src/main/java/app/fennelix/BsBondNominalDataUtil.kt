/*
 * Keeps an in-memory list of bond nominal records fetched from the bond API and answers lookups by
 * exchange and product code. Until initBsBondNominalData succeeds, every lookup finds nothing. One
 * mutex guards each read and write of the list, and blocking wrappers expose the suspend lookups
 * to Java callers.
 */
package app.fennelix

import logging.Logger2
import com.dorravio.android.request.ApiRepositories
import com.dorravio.android.request.bs_data.bond.model.BsBondNominalData
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock

object BsBondNominalDataUtil {
    /**
     * Replaced as a whole on each successful init; a failed or empty fetch leaves the previous
     * contents in place.
     */
    private val nominalDataCache: MutableList<BsBondNominalData> = mutableListOf()
    private val mutex = Mutex()

    suspend fun initBsBondNominalData(): Result<Boolean> = coroutineScope {
        return@coroutineScope try {
            // The fetch runs before the lock is taken, so lookups are not held up while it is in
            // flight.
            val fetchedData =
                ApiRepositories.fenneLixBondApiRepository.getBsBondNominalList().getOrThrow()
            if (fetchedData.isEmpty()) {
                throw Exception("Empty List")
            }
            with(mutex) {
                withLock {
                    nominalDataCache.clear()
                    // Because the fetched list is non-empty, addAll returns true and the success
                    // result carries true.
                    return@coroutineScope Result.success(nominalDataCache.addAll(fetchedData))
                }
            }
        } catch (e: Throwable) {
            Logger2.e(e, "initBsBondNominalData failed")
            Result.failure(e)
        }
    }

    suspend fun getDefaultNominal(exchangeCode: String?, productCode: String?): String? {
        with(mutex) {
            withLock {
                // The first entry whose two codes both match, ignoring case, wins; for example
                // "ab" matches a stored "AB". A null argument or a null stored code never matches,
                // which gives null.
                nominalDataCache.find {
                    it.exchangeCode?.equals(
                        exchangeCode,
                        ignoreCase = true
                    ) == true && it.productCode?.equals(
                        productCode,
                        ignoreCase = true
                    ) == true
                }?.let {
                    return it.defaultNominal
                }
                return null
            }
        }
    }

    /**
     * Blocks the calling thread until the lock is acquired and the lookup finishes; JvmStatic
     * makes it a static method for Java callers.
     */
    @JvmStatic
    fun getDefaultNominalBlocked(exchangeCode: String?, productCode: String?) =
        runBlocking { getDefaultNominal(exchangeCode, productCode) }

    suspend fun isBondStockCode(exchangeCode: String?, productCode: String?): Boolean {

        with(mutex) {
            withLock {
                // The result of this check is not used; the lookup below always runs
                if (exchangeCode.isNullOrEmpty() || productCode.isNullOrEmpty() || nominalDataCache.isEmpty()
                ) false

                return nominalDataCache.any {
                    it.exchangeCode?.equals(
                        exchangeCode,
                        ignoreCase = true
                    ) == true && it.productCode?.equals(
                        productCode,
                        ignoreCase = true
                    ) == true
                }
            }
        }
    }

    @JvmStatic
    fun isBondStockCodeBlocked(exchangeCode: String?, productCode: String?) =
        runBlocking { isBondStockCode(exchangeCode, productCode) }
}
