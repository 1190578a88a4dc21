/*
 * Clears every biometric login lock through the shared manager and logs whether that worked; the
 * optional callback gets no result.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import logging.Logger

class UnlockAccountsBiometricLoginContinuation(
    private val callback: (suspend () -> Unit)?,
) {
    suspend operator fun invoke() {
        runCatching {
            BiometricLoginManager.biometricLockedAccountsManager.clear()
        }.onSuccess {
            Logger.i("unlockAccountsBiometricLogin unlock success")
            callback?.invoke()
        }.onFailure {
            Logger.w(it, "unlockAccountsBiometricLogin unlock failed")
            // Called on failure too, so the caller resumes either way.
            callback?.invoke()
        }
    }
}
