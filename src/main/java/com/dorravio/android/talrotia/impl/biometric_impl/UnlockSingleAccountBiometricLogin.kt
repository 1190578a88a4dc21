/*
 * Unlocks one account's biometric login, but only if the shared manager reports it as locked. The
 * callback gets true only when the unlock call returns without throwing.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import logging.Logger2

/**
 *  若該帳戶的 biometric 登入已被鎖定, 將其解鎖
 */
internal suspend fun unlockSingleAccountBiometricLogin(
    account: String,
    callback: (suspend (result: Boolean) -> Unit)?,
) {
    val biometricLockedAccountsManager = BiometricLoginManager.biometricLockedAccountsManager
    // This check sits outside runCatching, so an exception here reaches the caller and the
    // callback does not run.
    if (!biometricLockedAccountsManager.isAccountBiometricLoginLocked(account)) {
        // An account that is not locked reports false, the same value as a failed unlock.
        callback?.invoke(false)
        return
    }

    runCatching {
        BiometricLoginManager.biometricLockedAccountsManager.unlockAccountBiometricLogin(account)
    }.onSuccess {
        Logger2.i("unlockSingleAccountBiometricLogin unlock success")
        callback?.invoke(true)
    }.onFailure {
        Logger2.w(it, "unlockSingleAccountBiometricLogin unlock failed")
        callback?.invoke(false)
    }
}
