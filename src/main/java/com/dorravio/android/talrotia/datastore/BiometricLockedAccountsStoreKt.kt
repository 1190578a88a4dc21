/*
 * Declares a Context extension DataStore that keeps LockedAccountsCache in
 * biometric_locked_accounts.proto through BiometricLockedAccountsSerializer.
 */
package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

val Context.biometricLockedAccountsStore: DataStore<LockedAccountsCache> by dataStore(
    fileName = "biometric_locked_accounts.proto",
    serializer = BiometricLockedAccountsSerializer
)
