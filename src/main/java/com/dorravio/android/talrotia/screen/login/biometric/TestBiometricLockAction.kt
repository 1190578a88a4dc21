/*
 * Lists the lock and unlock actions for one account or all accounts, each pairing a code with a
 * display label.
 */
package com.dorravio.android.talrotia.screen.login.biometric

enum class TestBiometricLockAction(
    val code: String,
    val displayString: String,
) {
    LOCK_ACCOUNT("lock_account", "Lock Account"),
    UNLOCK_ACCOUNT("unlock_account", "Unlock Account"),
    LOCK_ALL_ACCOUNT("lock_all_account", "Lock All Account"),
    UNLOCK_ALL_ACCOUNT("unlock_all_account", "Unlock All Account"),
}
