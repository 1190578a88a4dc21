/*
 * Clears every biometric-login lock record through the shared locked-accounts manager and logs the
 * outcome. The optional callback runs whether the clear succeeds or throws.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import logging.Logger2

/**
 *  將所有帳戶的 biometric 登入鎖定資料清除
 */
internal suspend fun unlockAccountsBiometricLogin(
    callback: (suspend () -> Unit)?,
) {
    runCatching {
        BiometricLoginManager.biometricLockedAccountsManager.clear()
    }.onSuccess {
        Logger2.i("unlockAccountsBiometricLogin unlock success")
        callback?.invoke()
    }.onFailure {
        Logger2.w(it, "unlockAccountsBiometricLogin unlock failed")
        // The callback takes no result, so the caller cannot tell a failed clear from a successful
        // one.
        callback?.invoke()
    }
}
