/*
 * Passes to callback whether biometric login is locked for username, as the locked-accounts
 * manager reports.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

internal suspend fun checkAccountBiometricLoginLocked(
    username: String,
    callback: suspend (Boolean) -> Unit
) {
    callback(BiometricLoginManager.biometricLockedAccountsManager.isAccountBiometricLoginLocked(username))
}
