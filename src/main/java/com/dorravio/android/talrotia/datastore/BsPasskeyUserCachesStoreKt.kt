package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

/**
 * Passkey tokens per username, as proto bytes in this file.
 */
val Context.bsPasskeyUserCachesStore: DataStore<OrderBookEntry> by dataStore(
    fileName = "bs_passkey_user_caches.pb",
    serializer = BsPasskeyUserCachesSerializer
)
