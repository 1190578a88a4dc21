/*
 * Unlocks biometric login for one account through the shared manager, after checking that it is
 * locked, and tells an optional callback whether the unlock happened.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import logging.Logger

class UnlockSingleAccountBiometricLoginContinuation(
    private val account: String,
    private val callback: (suspend (Boolean) -> Unit)?,
) {
    suspend operator fun invoke() {
        // An account that is not locked has nothing to unlock.
        if (!BiometricLoginManager.biometricLockedAccountsManager.isAccountBiometricLoginLocked(account)) {
            // Reports false, the same value as a failed unlock.
            callback?.invoke(false)
            return
        }
        runCatching {
            BiometricLoginManager.biometricLockedAccountsManager.unlockAccountBiometricLogin(
                account
            )
        }.onSuccess {
            Logger.i("unlockSingleAccountBiometricLogin unlock success")
            callback?.invoke(true)
        }.onFailure {
            // Only the unlock call is wrapped in runCatching, so an exception from the locked
            // check at the top does not reach this handler.
            Logger.w(it, "unlockSingleAccountBiometricLogin unlock failed")
            callback?.invoke(false)
        }
    }
}
