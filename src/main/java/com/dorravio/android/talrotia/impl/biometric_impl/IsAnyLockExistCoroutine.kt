/*
 * Reports whether any account currently has a biometric login lock.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

internal suspend fun isAnyAccountBiometricLockExist(): Boolean {
    return BiometricLoginManager.biometricLockedAccountsManager.isAnyAccountBiometricLockExist()
}
