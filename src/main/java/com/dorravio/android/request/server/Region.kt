/*
 * Lists the regions whose URL-mapping resources can be loaded, warms the shared cache for all of
 * them on a background IO scope, and hands each caller a map from domain type to builder once its
 * region's mapping is available.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

@Keep
enum class Region(val mappingResourceUrl: String) {
    Default("https://appdata.primary.example/static/app/urlConfig.json"),
    Backup("https://appdata.backup.example/app/urlConfig.json");

    companion object {
        private val availableRegions: List<Region> by lazy {
            listOf(Default, Backup)
        }

        /**
         * Shared by initRegions and every prepareDomainRetrofitBuilder call, so this work runs on
         * IO threads rather than the caller's.
         */
        private val coroutine = CoroutineScope(Dispatchers.IO + Job())

        @JvmStatic
        fun initRegions() {
            coroutine.launch {
                RegionDomainMapperHolder.init(availableRegions)
            }
        }
    }


    @Keep
    fun prepareDomainRetrofitBuilder(onReady: (Map<DomainType, RetrofitBuilder>) -> Unit) {
        // onReady is invoked on an IO thread, after the region's mapping has been cached or
        // fetched.
        coroutine.launch {
            val regionDomainInfo = RegionDomainMapperHolder.get(this@Region)
            onReady(regionDomainInfo.domainTypeURLMapper.map { Pair(it.key, RetrofitBuilder(it.value)) }.toMap())
        }
    }

}
