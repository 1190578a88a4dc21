/*
 * Caches one session token tied to a uid in a DataStore of UserSession. All reads go through one
 * caught flow that is mapped to the uid and to the token. getSessionToken returns the token only
 * when the caller's uid matches the stored one, and each write replaces the uid, token and
 * timestamp in a single update.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class BsSessionTokenCachesRepository(private val dataStore: DataStore<UserSession>) {
    // Unreadable stored data falls back to an empty message; other throwables propagate.
    private val dataFlow: Flow<UserSession>
            = dataStore.data.catch {
            if (it is Exception) {
                emit(UserSession.getDefaultInstance())
            } else {
                throw it
            }
    }
    private val uidFlow: Flow<String> = dataFlow.map { it.uid }
    private val sessionTokenFlow: Flow<String> = dataFlow.map { it.sessionToken }

    suspend fun getUid(): String? {
        return uidFlow.firstOrNull()
    }

    suspend fun clear() {
        dataStore.updateData {
            it.toBuilder()
                .clear()
                .build()
        }
    }

    suspend fun getSessionToken(uid: String?): String? {
        // The match ignores case, so a stored "Abc" matches "abc"; a null uid argument never
        // matches a non-null stored uid and yields null.
        return getUid()?.let { prevUid ->
            if (prevUid.equals(uid, ignoreCase = true)) {
                return sessionTokenFlow.firstOrNull()
            } else {
                return null
            }
        }
    }

    suspend fun setSessionToken(uid: String?, sessionToken: String?) {
        // A null or empty uid or token makes this a no-op, which keeps the previous cache.
        if (!uid.isNullOrEmpty() && !sessionToken.isNullOrEmpty()) {
            // The time is read once, before updateData runs its transform.
            val currentTimeMillis = System.currentTimeMillis()
            dataStore.updateData {
                it.toBuilder()
                    .clearLastUpdatedTime()
                    .clearUid()
                    .clearSessionToken()
                    .setUid(uid)
                    .setSessionToken(sessionToken)
                    .setLastUpdatedTime(currentTimeMillis)
                    .build()
            }
        }
    }
}
