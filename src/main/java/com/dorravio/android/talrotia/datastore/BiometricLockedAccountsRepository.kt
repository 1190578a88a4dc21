/*
 * Stores biometric-locked usernames with their lock times, plus a last-updated timestamp, in a
 * DataStore of LockedAccountsCache. Reads share one flow that turns read exceptions into an empty
 * cache, and the lookup methods take a single value from it. Every write goes through updateData,
 * rebuilds the whole list and sets the last-updated time. Usernames are compared ignoring case, so
 * "Bob" and "bob" count as the same account.
 */
package com.dorravio.android.talrotia.datastore

import androidx.datastore.core.DataStore
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.firstOrNull
import kotlinx.coroutines.flow.map

class BiometricLockedAccountsRepository(private val dataStore: DataStore<LockedAccountsCache>) {

    // Unreadable stored data falls back to an empty state; non-exception throwables propagate
    private val dataFlow: Flow<LockedAccountsCache> =
        dataStore.data.catch { cause: Throwable ->
            if (cause is Exception) emit(LockedAccountsCache.getDefaultInstance())
            else throw cause
        }

    private val lockedAccounts: Flow<List<LockedUser>> = dataFlow.map { it.lockedAccountsList }
    val lastUpdatedTime: Flow<Long> = dataFlow.map { it.lastUpdatedTime }

    /**
     * firstOrNull is null only if the flow ends without emitting, and then this returns an empty
     * list.
     */
    suspend fun getBiometricLockedAccounts(): List<LockedUser> =
        lockedAccounts.firstOrNull() ?: emptyList()

    /**
     * Any existing entry matching an incoming name is dropped, and a new one is added at the end.
     * For example, [alice@100, bob@100] plus [BOB] at 200 gives [alice@100, BOB@200].
     */
    suspend fun addBiometricLockedAccounts(usernames: List<String>) {
        // The time is read once, so every new lock and lastUpdatedTime share one value.
        val time = System.currentTimeMillis()
        dataStore.updateData { state ->
            val accounts = state.lockedAccountsList.filterNot { account ->
                usernames.any { username ->
                    username.equals(account.username, true)
                }
            }.toMutableList()
            val newLocks = usernames.map { username ->
                LockedUser.newBuilder().setUsername(username).setLockedTime(time).build()
            }
            val mutableList = accounts + newLocks

            state.toBuilder()
                .clearLockedAccounts()
                .addAllLockedAccounts(mutableList)
                .setLastUpdatedTime(time)
                .build()
        }
    }

    /**
     * Replaces the list with the caller's accounts as given, without removing duplicates or
     * merging names that differ only in case.
     */
    suspend fun saveBiometricLockedAccounts(accounts: List<LockedUser>, time: Long) {
        dataStore.updateData { state ->
            state.toBuilder()
                .clearLockedAccounts()
                .addAllLockedAccounts(accounts)
                .setLastUpdatedTime(time)
                .build()
        }
    }

    /**
     * The last-updated time is still set here, so lastUpdatedTime emits a new value even when the
     * list was already empty.
     */
    suspend fun clear() {
        dataStore.updateData { state ->
            state.toBuilder()
                .clearLockedAccounts()
                .setLastUpdatedTime(System.currentTimeMillis())
                .build()
        }
    }

    suspend fun isAccountBiometricLocked(username: String): Boolean =
        getBiometricLockedAccounts().any { account ->
            account.username.equals(
                username,
                true
            )
        }

    suspend fun isAnyAccountBiometricLockExist(): Boolean = getBiometricLockedAccounts().isNotEmpty()

    suspend fun removeBiometricLockedAccount(username: String) {
        dataStore.updateData { state ->
            val accounts = state.lockedAccountsList.toMutableList()
            // Only the first case-insensitive match is removed.
            val account = accounts.firstOrNull{ it.username.equals(username, true) }
            val time = System.currentTimeMillis()
            val removed = account != null && accounts.remove(account)

            // Throwing inside updateData cancels the write, and the exception reaches the caller.
            if (!removed) throw Exception("Account is not locked")
            else {
                state.toBuilder()
                    .clearLockedAccounts()
                    .addAllLockedAccounts(accounts)
                    .setLastUpdatedTime(time)
                    .build()
            }
        }
    }
}
