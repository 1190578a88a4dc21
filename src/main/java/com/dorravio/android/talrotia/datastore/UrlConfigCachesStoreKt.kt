/*
 * Declares a Context extension DataStore that keeps CacheStore in url_config_caches.pb through
 * UrlConfigCachesSerializer.
 */
package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

val Context.urlConfigCachesStore: DataStore<CacheStore> by dataStore(
    fileName = "url_config_caches.pb",
    serializer = UrlConfigCachesSerializer
)
