/*
 * Wraps one UrlConfigCachesRepository built from the context's urlConfigCachesStore and passes
 * saves, keyed lookups and clearing straight through as suspend calls.
 */
package com.dorravio.android.request.server

import android.content.Context
import com.dorravio.android.talrotia.datastore.urlConfigCachesStore
import com.dorravio.android.talrotia.datastore.UrlConfigCachesRepository

object UrlConfigCacheManager {
    /**
     * Set only by init. Calling any other member first throws
     * UninitializedPropertyAccessException.
     */
    lateinit var repository: UrlConfigCachesRepository
    fun init(context: Context) {
        repository = UrlConfigCachesRepository(context.urlConfigCachesStore)
    }

    suspend fun saveUrlConfigCache(key: String, map: Map<String, String>) {
        repository.setUrlConfigCaches(key, map)
    }

    suspend fun getCachedUrlConfig(key: String) = repository.getUrlConfigCache(key)

    suspend fun clear() {
        repository.clear()
    }
}
