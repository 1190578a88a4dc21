package com.dorravio.android.talrotia.impl.biometric_impl

import logging.Logger2

/**
 *  Lock biometric login of the given accounts, then report the result to [callback]
 */
internal suspend fun lockAccountsBiometricLogin(
    accounts: List<String>,
    callback: (suspend (result: Boolean) -> Unit)?,
) {
    // Failures are logged and reported as false, not thrown; exceptions from the callback itself
    // still propagate to the caller.
    runCatching {
        BiometricLoginManager.biometricLockedAccountsManager.lockAccountsBiometricLogin(accounts)
    }.onSuccess {
        Logger2.i("lockAccountsBiometricLogin lock success")
        callback?.invoke(true)
    }.onFailure {
        Logger2.w(it, "lockAccountsBiometricLogin lock failed")
        callback?.invoke(false)
    }
}
