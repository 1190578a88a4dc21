/*
 * Gives every Context access to a single DataStore of CacheSnapshot, kept in url_config_caches.pb
 * and serialized by UrlConfigCachesSerializer.
 */
package app.datastore

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.dataStore
import com.dorravio.android.talrotia.datastore.CacheSnapshot

val Context.urlConfigCachesStore: DataStore<CacheSnapshot>
        by dataStore(
            "url_config_caches.pb",
            UrlConfigCachesSerializer
        )
