package com.dorravio.android.talrotia.impl.biometric_impl

import android.content.Context

/**
 * Completion handler passed to lockAccountsBiometricLogin. It ignores its Boolean argument.
 */
class LockAccountsCoroutine(private val context: Context) : suspend (Boolean) -> Unit {

    override suspend fun invoke(p1: Boolean) {
        // No follow-up action after locking the accounts.
    }
}
