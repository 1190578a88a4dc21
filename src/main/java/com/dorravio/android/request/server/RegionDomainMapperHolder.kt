/*
 * Caches one domain-type-to-URL mapping per region, fetching each region's JSON resource over the
 * network and falling back to each type's default URL when the request fails. A mutex serialises
 * init and get, so concurrent gets never fetch the same region twice, while init clears and
 * refills the whole cache.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import com.google.gson.Gson
import com.google.gson.JsonElement
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import timber.log.Timber
import java.util.concurrent.CopyOnWriteArrayList

@Keep
internal object RegionDomainMapperHolder {

    private val regionDomainInfoList = CopyOnWriteArrayList<RegionDomainInfo>()

    private val mutex = Mutex()

    private suspend fun getDataFromInternet(region: Region): RegionDomainInfo {
        val url = region.mappingResourceUrl
        val data = try {
            RetrofitBuilder(url).build().create(ApiService::class.java).getData(url).run {
                if (isSuccessful && body() != null) {
                    (body() ?: "").let {
                        Gson().fromJson(it, JsonElement::class.java)
                            .asJsonObject.asMap()
                    }.run {
                        // Keys match type names case-insensitively, and a missing or JSON-null
                        // value falls back to that type's default; a value that toHttpUrl rejects
                        // throws instead, and the catch then gives every type its default.
                        DomainType.entries.associateWith { domainType ->
                            entries.firstOrNull {
                                it.key.lowercase() == domainType.name.lowercase()
                            }?.value?.takeUnless { it.isJsonNull }?.asString?.replace("%@", "www")?.toHttpUrl()?.toString()
                                ?: domainType.defaultURL
                        }
                    }

                } else {
                    Timber.tag("RFBuilder").i("Domain mapper retrieved from network successfully")
                    DomainType.entries.associateWith { it.defaultURL }
                }
            }

        } catch (e: Throwable) {
            Timber.tag("RFBuilder").e(e, "Domain mapper failed to be retrieved")
            DomainType.entries.associateWith { it.defaultURL }
        }

        return RegionDomainInfo(region, data)
    }

    /**
     * Returns the cached entry or fetches and stores it, with lookup and add under one lock.
     */
    suspend fun get(region: Region) = mutex.withLock {
        regionDomainInfoList.find { region == it.region } ?: getDataFromInternet(region).also {
            regionDomainInfoList.add(it)
        }
    }

    /**
     * Fetches regions one after another while holding the lock, so any get waits until every
     * region is loaded.
     */
    suspend fun init(list: List<Region>) {
        mutex.withLock {
            regionDomainInfoList.clear()
            regionDomainInfoList.addAll(list.map { getDataFromInternet(it) })
        }
    }
}
