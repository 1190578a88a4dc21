/*
 * Stores a selected route plus per-key latency and last-request caches in a DataStore of
 * RouteCacheState, and reads them back as one-off snapshots. Every read goes through one
 * error-tolerant flow whose projections are sampled with firstOrNull, so getters return the
 * current value once instead of observing changes. Every write is an atomic updateData that
 * rebuilds the message and stamps lastUpdatedTime. Latency writes also move the expiry three days
 * past the write, which isCacheExpired compares against the clock.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class ConnectionRouteCachesRepository(private val dataStore: DataStore<RouteCacheState>) {

    companion object {
        // 3 days
        private const val CACHE_EXPIRE_TIME: Int = 1000 * 60 * 60 * 24 * 3
    }

    /**
     * A failed read yields the default RouteCacheState, so the getters fall back to empty values
     * instead of throwing.
     */
    private val dataFlow = dataStore.data.catch {
        // on exception, emit empty data; other throwables are rethrown
        if (it !is Exception) {
            throw it
        }
        emit(RouteCacheState.getDefaultInstance())
    }

    private val selectedRouteFlow = dataFlow.map {
        it.selectedRoute
    }

    private val cacheExpiryFlow = dataFlow.map {
        it.cacheExpiryTime
    }

    private val latencyCachesFlow = dataFlow.map {
        it.latencyCachesMap
    }

    private val lastRequestCachesFlow = dataFlow.map {
        it.lastRequestCachesMap
    }

    private val lastUpdatedFlow = dataFlow.map {
        it.lastUpdatedTime
    }

    /**
     * The Int constant is 259,200,000 ms, which fits in Int and is widened to Long here, so a
     * write at time T expires at T + 259,200,000.
     */
    fun calculateCacheExpiryTime(): Long = System.currentTimeMillis() + CACHE_EXPIRE_TIME

    suspend fun saveConnectionRouteCaches(
        caches: Map<String, Long>,
        lastUpdatedTime: Long
    ) {
        // Clearing before putAll replaces the latency map wholesale, so keys missing from the new
        // map are dropped rather than kept from earlier saves.
        dataStore.updateData { routeCaches -> routeCaches.toBuilder()
            .clearLatencyCaches()
            .putAllLatencyCaches(caches)
            .setCacheExpiryTime(calculateCacheExpiryTime())
            .setLastUpdatedTime(lastUpdatedTime)
            .build()
        }
    }

    suspend fun saveLastRequestCaches(
        caches: Map<String, Long>,
        lastUpdatedTime: Long
    ) {
        // lastRequestTime and lastUpdatedTime get the same passed-in value, and the latency cache
        // and its expiry are left as they are.
        dataStore.updateData { routeCaches -> routeCaches.toBuilder()
            .clearLastRequestCaches()
            .putAllLastRequestCaches(caches)
            .setLastRequestTime(lastUpdatedTime)
            .setLastUpdatedTime(lastUpdatedTime)
            .build()
        }
    }

    suspend fun clearCache() {
        // The selected route is kept, and only the cached maps and their timestamps are reset.
        dataStore.updateData { routeCaches -> routeCaches.toBuilder()
            .clearLatencyCaches()
            .clearCacheExpiryTime()
            .clearLastRequestTime()
            .clearLastRequestCaches()
            .setLastUpdatedTime(System.currentTimeMillis())
            .build()
        }
    }

    /**
     * If the flow ends without a value, -1 is returned, and isCacheExpired then reports expired
     * because -1 is below any current clock reading.
     */
    suspend fun getCacheExpiryTime() = cacheExpiryFlow.firstOrNull() ?: -1L

    suspend fun getLatencyCachesMap() = latencyCachesFlow.firstOrNull() ?: emptyMap<String, Long>()

    suspend fun getSelectedRoute() = selectedRouteFlow.firstOrNull() ?: ""

    suspend fun isCacheExpired(): Boolean {
        val cacheExpiryTime = getCacheExpiryTime()
        val currentTime = System.currentTimeMillis()

        // Strict less-than keeps the cache valid during the exact millisecond it expires.
        return (cacheExpiryTime < currentTime)
    }

    suspend fun setLastRequestCachesMap(dataMap: Map<String, Long>) {
        saveLastRequestCaches(dataMap, System.currentTimeMillis())
    }

    suspend fun setLatencyCachesMap(dataMap: Map<String, Long>) {
        saveConnectionRouteCaches(dataMap, System.currentTimeMillis())
    }

    suspend fun setSelectedRoute(selectedRoute: String) {
        val lastUpdatedTime = System.currentTimeMillis()

        dataStore.updateData { routeCaches -> routeCaches.toBuilder()
            .clearSelectedRoute()
            .setSelectedRoute(selectedRoute)
            .setLastUpdatedTime(lastUpdatedTime)
            .build()
        }
    }

}
