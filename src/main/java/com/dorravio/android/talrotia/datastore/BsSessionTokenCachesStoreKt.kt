/*
 * Declares a Context extension DataStore that keeps UserSession in bs_session_token_caches.pb
 * through BsSessionTokenCachesSerializer.
 */
package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

val Context.bsSessionTokenCachesStore: DataStore<UserSession> by dataStore(
    fileName = "bs_session_token_caches.pb",
    serializer = BsSessionTokenCachesSerializer
)
