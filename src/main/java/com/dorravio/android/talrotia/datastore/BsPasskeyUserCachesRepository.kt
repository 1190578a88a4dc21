package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

/**
 * A class to interact with [OrderBookEntry] kept in a DataStore.
 */
class BsPasskeyUserCachesRepository(
    private val dataStore: DataStore<OrderBookEntry>
) {
    /**
     * Only Exceptions become an empty default store. Errors still propagate. A read failure
     * therefore reads as "no entry", and lookups return null.
     */
    private val dataFlow = dataStore.data
        .catch { throwable ->
            // Throw if error is not an Exception
            if (throwable !is Exception) throw throwable
            // Emit default instead
            emit(OrderBookEntry.getDefaultInstance())
        }

    /**
     * Return BsPasskeyValue of the username. Return null if
     * - username is null or empty
     * - username does not exists in bsPasskeyUserCaches
     * - there is some DataStore reading error
     */
    suspend fun getBsPasskeyUserCacheValue(username: String?): String? {
        if (username.isNullOrEmpty()) return null
        // firstOrNull takes the current snapshot and stops collecting, so this call does not wait
        // for later changes.
        val bsPasskeyUserCachesMap = dataFlow
            .map { store -> store.bsPasskeyUserCachesMap }
            .firstOrNull()
        return bsPasskeyUserCachesMap?.get(username)?.value
    }

    /**
     * @return true if username has a bsPasskeyCache
     */
    suspend fun isPasskeyRegistered(username: String?): Boolean =
        !getBsPasskeyUserCacheValue(username).isNullOrEmpty()


    /**
     * Save userCache with a token for the username.
     * @throws IllegalArgumentException for username/token is empty
     */
    suspend fun putBsPasskeyUserCachesMap(username: String?, token: String?) {
        if (username.isNullOrEmpty()) throw IllegalArgumentException("empty username")
        if (token.isNullOrEmpty()) throw IllegalArgumentException("empty token")

        // The read-modify-write runs inside updateData. Concurrent puts for different users
        // therefore keep each other's entries.
        dataStore.updateData { passkeyCacheStore ->
            val now = System.currentTimeMillis()
            val userCache = UserCacheEntry.newBuilder()
                .setUsername(username)
                .setValue(token)
                .setLastUpdatedTime(now)
                .build()
            passkeyCacheStore
                .toBuilder()
                .putBsPasskeyUserCaches(username, userCache)
                .setLastUpdatedTime(now)
                .build()
        }
    }

    /**
     * Clear userCache for the username.
     * @throws IllegalArgumentException for username is empty
     */
    suspend fun removeBsPasskeyUserCaches(username: String?) {
        if (username.isNullOrEmpty()) throw IllegalArgumentException("empty username")

        // An absent username returns the store unchanged, so its last-updated time is not bumped.
        dataStore.updateData { passkeyCacheStore ->
            if (!passkeyCacheStore.containsBsPasskeyUserCaches(username)) passkeyCacheStore
            else passkeyCacheStore
                .toBuilder()
                .removeBsPasskeyUserCaches(username)
                .setLastUpdatedTime(System.currentTimeMillis())
                .build()
        }
    }
}
