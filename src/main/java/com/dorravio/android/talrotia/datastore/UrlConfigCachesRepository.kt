package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * Repository encapsulating access and updates to the URL config caches DataStore.
 */
class UrlConfigCachesRepository(private val dataStore: DataStore<CacheStore>) {
    /**
     * Expose raw cache data, falling back to the default instance when an exception occurs.
     */
    private val dataFlow: Flow<CacheStore> = dataStore.data
        .catch { exception ->
            if (exception is Exception) {
                // A failed read yields the default snapshot, so callers see an empty cache map and
                // a zero timestamp instead of an exception.
                emit(CacheStore.getDefaultInstance())
            } else {
                // Only Exception subclasses are absorbed; Errors and other Throwables still
                // propagate.
                throw exception
            }
        }

    /**
     * Stream of saved caches keyed by name.
     */
    val cachesFlow: Flow<Map<String, ResponseCache>> = dataFlow.map { it.responseCachesMap }

    /**
     * Stream of the last persisted update timestamp.
     */
    val lastUpdatedFlow: Flow<Long> = dataFlow.map { it.lastUpdatedTime }

    /** Computes an expiry timestamp 24h from now (milliseconds since epoch). */
    private fun computeExpiryTime(): Long =
        System.currentTimeMillis() + 24 * 60 * 60 * 1000

    /** Replaces all cache entries and sets [lastUpdatedTime]. */
    suspend fun saveUrlConfigCaches(caches: Map<String, ResponseCache>, lastUpdatedTime: Long) {
        // Clearing before putAll drops any stored name absent from [caches].
        dataStore.updateData { current ->
            current.toBuilder()
                .clearResponseCaches()
                .putAllResponseCaches(caches)
                .setLastUpdatedTime(lastUpdatedTime)
                .build()
        }
    }

    /** Clears persisted caches and sets the last updated time to now. */
    suspend fun clear() {
        dataStore.updateData { current ->
            current.toBuilder()
                .clearResponseCaches()
                .clearLastUpdatedTime()
                .setLastUpdatedTime(System.currentTimeMillis())
                .build()
        }
    }

    /** Returns all cached domain mappings keyed by name. */
    suspend fun getAllUrlConfigCache(): Map<String, Map<String, String>> {
        // Reads one current snapshot rather than collecting the stream.
        val caches = cachesFlow.firstOrNull() ?: return emptyMap()
        return caches.mapValues { (_, responseCache) -> responseCache.domainMappingMap }
    }

    /** Retrieves a cached domain mapping for the supplied name. */
    suspend fun getUrlConfigCache(key: String): Map<String, String>? {
        val caches = cachesFlow.firstOrNull()
        return caches?.get(key)?.domainMappingMap
    }

    /**
     * Adds/updates a cached config under [key] and persists all caches.
     */
    suspend fun setUrlConfigCaches(key: String, domainMapping: Map<String, String>) {
        val timestamp = System.currentTimeMillis()
        val expiryTime = computeExpiryTime()
        dataStore.updateData { current ->
            val caches = current.responseCachesMap
                .mapValues { (_, responseCache) -> responseCache.domainMappingMap }
                .filterKeys { it != key }.toMutableMap()
            caches[key] = domainMapping
            // Every existing entry is rebuilt here, so all entries get a fresh expiry, not only the
            // one under [key].
            val mapped = caches.mapValues { (_, domainMappings) ->
                ResponseCache.newBuilder()
                    .putAllDomainMapping(domainMappings)
                    .setExpiryTime(expiryTime)
                    .build()
            }
            current.toBuilder()
                .clearResponseCaches()
                .putAllResponseCaches(mapped)
                .setLastUpdatedTime(timestamp)
                .build()
        }
    }

    /** Persists all cache entries supplied as domain mappings grouped by name. */
    suspend fun setUrlConfigCaches(urlConfigCaches: Map<String, Map<String, String>>) {
        val timestamp = System.currentTimeMillis()
        // 24 * 60 * 60 * 1000 = 86,400,000 ms, so entries saved at time T expire at T +
        // 86,400,000; all entries in one call share this value.
        val expiryTime = computeExpiryTime()
        val mapped = urlConfigCaches.mapValues { (_, domainMappings) ->
            ResponseCache.newBuilder()
                .putAllDomainMapping(domainMappings)
                .setExpiryTime(expiryTime)
                .build()
        }
        saveUrlConfigCaches(mapped, timestamp)
    }

    companion object
}
