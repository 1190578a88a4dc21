/*
 * Four lock and unlock actions, each carrying a readable label in displayString.
 */
package com.dorravio.android.talrotia.page.login.biometric

enum class TestBiometricLockAction(val displayString: String) {
    LOCK_ACCOUNT("Lock Account"),
    UNLOCK_ACCOUNT("Unlock Account"),
    LOCK_ALL_ACCOUNT("Lock All Account"),
    UNLOCK_ALL_ACCOUNT("Unlock All Account");
}
