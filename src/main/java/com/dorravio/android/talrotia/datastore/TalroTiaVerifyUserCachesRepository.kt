package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataMigration
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import app.crypto.StreamCrypto
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

val Context.oldVerifyUserCachesStore: DataStore<VerifyUserResponseCache> by dataStore(
    fileName = "verify_user_caches.proto", serializer = VerifyUserCachesSerializer
)
val Context.verifyUserCachesStore: DataStore<VerifyUserResponseCache> by dataStore(
    fileName = "verify_user_caches_v2.pb",
    serializer = EncryptedVerifyUserCachesSerializer(StreamCrypto.instance),
    produceMigrations = { context ->
        // Keeps what the new store holds and clears the old store afterwards.
        listOf(object : DataMigration<VerifyUserResponseCache> {
            // DataStore calls this only after the migrated data is written, so the old file is
            // emptied but not deleted.
            override suspend fun cleanUp() {
                context.oldVerifyUserCachesStore
                    .updateData { data -> data.toBuilder().clear().build() }
            }

            // The old cache is not carried over; what the new file already holds stays.
            override suspend fun migrate(currentData: VerifyUserResponseCache): VerifyUserResponseCache {
                return currentData
            }

            override suspend fun shouldMigrate(currentData: VerifyUserResponseCache): Boolean {
                return true
            }
        })
    }
)

/**
 * Repository for handling CRUD operations on Verify User Response Caches stored in Proto DataStore.
 */
class TalroTiaVerifyUserCachesRepository(
    private val dataStore: DataStore<VerifyUserResponseCache>
) {
    /**
     * Flow of entire VerifyUserResponseCache containing map of ExpiringValue by username.
     * Falls back to the default instance when reading fails with an exception.
     */
    private val dataFlow: Flow<VerifyUserResponseCache> = dataStore.data
        .catch { exception ->
            if (exception is Exception) {
                // Any Exception, such as a failed read, yields one default instance and ends the
                // flow. Other Throwables are rethrown.
                emit(VerifyUserResponseCache.getDefaultInstance())
            } else {
                throw exception
            }
        }

    /**
     * Flow of caches map from the persisted proto.
     */
    private val cachesMapFlow: Flow<Map<String, ExpiringValue>> = dataFlow.map { userVerifyCache ->
        userVerifyCache.verifyUserResponseCachesMap
    }

    /**
     * Flow of last Updated Time
     */
    private val lastUpdatedTimeFlow: Flow<Long> = dataFlow.map { userVerifyCache ->
        userVerifyCache.lastUpdatedTime
    }

    /**
     * Gets the current cache map from DataStore.
     * Returns empty map if not found.
     */
    suspend fun getVerifyUserResponseCachesMap(): Map<String, ExpiringValue> {
        // Takes one snapshot of the current data, not a live subscription. The empty-map fallback
        // applies only if the flow completes without emitting.
        return cachesMapFlow.firstOrNull() ?: mapOf()
    }

    /**
     * Saves (or overwrites) the cache with the provided map.
     */
    suspend fun saveVerifyUserResponseCaches(
        cachesMap: Map<String, ExpiringValue>,
        lastUpdatedTime: Long
    ) {
        // Clearing before putAll replaces the whole map, so entries missing from cachesMap are
        // removed rather than merged.
        dataStore.updateData { current ->
            current.toBuilder()
                .clearVerifyUserResponseCaches()
                .putAllVerifyUserResponseCaches(cachesMap)
                .setLastUpdatedTime(lastUpdatedTime)
                .build()
        }
    }

    /**
     * Clears the cache in DataStore and stamps the current time as last updated time.
     */
    suspend fun clear() {
        dataStore.updateData { current ->
            current.toBuilder()
                .clearVerifyUserResponseCaches()
                .setLastUpdatedTime(System.currentTimeMillis())
                .build()
        }
    }

    /** Get cache from map by username. */
    suspend fun getVerifyUserResponseCache(username: String): ExpiringValue? {
        return getVerifyUserResponseCachesMap()[username]
    }

    /** Get value from cache from map by username. */
    suspend fun getVerifyUserResponseCacheValue(username: String): String? {
        return getVerifyUserResponseCache(username)?.value
    }

    /** Determine if the cache is expired */
    suspend fun isCacheExpired(username: String): Boolean {
        val currentTime = System.currentTimeMillis()
        val cacheMap = getVerifyUserResponseCachesMap()
        val existingCacheEntry = cacheMap[username]

        return if (existingCacheEntry != null) {
            // Strict comparison: an entry whose expiryTime equals the current epoch millis still
            // counts as valid.
            existingCacheEntry.expiryTime < currentTime
        } else {
            true // Consider as expired if no cache exists
        }
    }

    /**
     * Update/insert cache. If cache with provided username exists in the map, it will be overwritten.
     */
    suspend fun putVerifyUserResponseCachesMap(
        username: String,
        expiryTime: Long,
        responseCache: String
    ) {
        val lastUpdatedTime = System.currentTimeMillis()
        val newCacheEntry: ExpiringValue = ExpiringValue.newBuilder()
            .setExpiryTime(expiryTime)
            .setValue(responseCache)
            .build()
        // Each put rewrites the full map and stamps lastUpdatedTime with the current time.
        dataStore.updateData { current ->
            val cacheMap = current.verifyUserResponseCachesMap
            // The old entry for username is filtered out first. Otherwise putAll below would overwrite
            // the new entry with the stale one.
            val updatedCacheMap = cacheMap.filterKeys { it != username }
            current.toBuilder()
                .clearVerifyUserResponseCaches()
                .putAllVerifyUserResponseCaches(
                    hashMapOf(username to newCacheEntry).apply { putAll(updatedCacheMap) }
                )
                .setLastUpdatedTime(lastUpdatedTime)
                .build()
        }
    }
}
