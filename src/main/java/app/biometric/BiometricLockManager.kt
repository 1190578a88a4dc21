/*
 * Wraps a repository, built on a store taken from the context, that holds the usernames whose
 * biometric login is locked. Each suspend call passes straight through, so callers can lock a list
 * of accounts, check or unlock one username, ask whether any lock exists, or clear them all.
 */
package app.biometric

import android.content.Context
import com.dorravio.android.talrotia.datastore.biometricLockedAccountsStore
import com.dorravio.android.talrotia.datastore.BiometricLockedAccountsRepository

class BiometricLockManager(context: Context) {
    private val repository = BiometricLockedAccountsRepository(context.biometricLockedAccountsStore)

    suspend fun isAnyAccountBiometricLockExist() : Boolean {
        return repository.isAnyAccountBiometricLockExist()
    }

    suspend fun lockAccountsBiometricLogin(usernames: List<String>) {
        repository.addBiometricLockedAccounts(usernames)
    }

    suspend fun isAccountBiometricLoginLocked(username: String): Boolean {
        return repository.isAccountBiometricLocked(username)
    }

    suspend fun unlockAccountBiometricLogin(username: String) {
        repository.removeBiometricLockedAccount(username)
    }

    suspend fun clear() {
        repository.clear()
    }
}
