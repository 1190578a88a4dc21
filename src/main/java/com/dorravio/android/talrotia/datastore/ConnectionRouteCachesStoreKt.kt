/*
 * Declares a Context extension DataStore that keeps RouteCacheState in connection_route_caches.pb
 * through ConnectionRouteCachesSerializer.
 */
package com.dorravio.android.talrotia.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore

val Context.connectionRouteCachesStore: DataStore<RouteCacheState> by dataStore(
    fileName = "connection_route_caches.pb",
    serializer = ConnectionRouteCachesSerializer
)
