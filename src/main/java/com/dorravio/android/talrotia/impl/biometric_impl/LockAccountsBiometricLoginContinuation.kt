/*
 * Locks biometric login for the given accounts through the shared manager, logs the result and
 * passes true or false to an optional callback.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import logging.Logger

class LockAccountsBiometricLoginContinuation(
    private val list: List<String>,
    private val callback: (suspend (Boolean) -> Unit)?,
) {
    suspend operator fun invoke() {
        runCatching {
            BiometricLoginManager.biometricLockedAccountsManager.lockAccountsBiometricLogin(
                list
            )
        }.onSuccess {
            Logger.i("lockAccountsBiometricLogin lock success")
            callback?.invoke(true)
        }.onFailure {
            Logger.w(it,"lockAccountsBiometricLogin lock failed")
            // Any exception from the lock call ends up here and is reported as false.
            callback?.invoke(false)
        }
    }
}
