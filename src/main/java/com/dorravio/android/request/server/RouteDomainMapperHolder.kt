/*
 * Resolves a map from each DomainType to a base URL for each connection route. It tries a network
 * config endpoint first, then a cached copy of an earlier answer, then the route's defaultMapping.
 * get serves one route from an in-memory list and, on a miss, fetches and appends under a mutex.
 * init fetches many routes in parallel on the IO dispatcher and replaces the whole list. Both go
 * through getDataFromInternet, which writes the raw response to UrlConfigCacheManager only after
 * every value parsed.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import com.dorravio.android.request.RetrofitProvider
import com.dorravio.android.request.appStartHttpClient
import com.dorravio.android.request.moshiConverterFactory
import logging.Logger2
import java.util.concurrent.CopyOnWriteArrayList
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import okhttp3.HttpUrl.Companion.toHttpUrl
import retrofit2.Retrofit
import retrofit2.converter.scalars.ScalarsConverterFactory

/**
 * 路线域名映射管理器
 *
 * 按路线保存域名映射：
 * 1. 从网络拉取配置，成功后写入缓存
 * 2. 网络失败时读取缓存数据
 * 3. 缓存也不可用时使用硬编码默认值
 */
@Keep
internal object RouteDomainMapperHolder {

    private const val BASE_URL_MAIN = "https://appdata-main.example"
    private const val BASE_URL_BACKUP = "https://appdata-backup.example"

    /**
     * Built on first use and used only for the Main route; the five backup routes share
     * backupApiService on the backup base URL.
     */
    private val mainApiService: ConnectionRouteApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL_MAIN)
            .client(RetrofitProvider.appStartHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(RetrofitProvider.moshiConverterFactory)
            .build()
            .create(ConnectionRouteApiService::class.java)
    }

    private val backupApiService: ConnectionRouteApiService by lazy {
        Retrofit.Builder()
            .baseUrl(BASE_URL_BACKUP)
            .client(RetrofitProvider.appStartHttpClient)
            .addConverterFactory(ScalarsConverterFactory.create())
            .addConverterFactory(RetrofitProvider.moshiConverterFactory)
            .build()
            .create(ConnectionRouteApiService::class.java)
    }

    /**
     * A copy-on-write list lets get iterate a snapshot while init clears and refills it.
     */
    private val routeDomainInfoList: CopyOnWriteArrayList<RouteDomainInfo> = CopyOnWriteArrayList()
    private val mutex = Mutex()

    /**
     * Items whose transform returns null are skipped, and a later pair with an already seen key
     * overwrites the earlier value.
     */
    private inline fun <T, K, V> Iterable<T>.associateNotNull(transform: (T) -> Pair<K, V>?): Map<K, V> {
        val result = mutableMapOf<K, V>()
        for (item in this) {
            transform(item)?.let { result[it.first] = it.second }
        }
        return result
    }

    /**
     * 从网络获取配置数据
     * 失败时：尝试读缓存 → 兜底返回硬编码默认值
     */
    private suspend fun getDataFromInternet(connectionRoute: ConnectionRoute): RouteDomainInfo {
        // The same key names the cache entry that is written on success and read on failure, and
        // it tags the log lines.
        val routeKey = connectionRoute.key

        // 优先尝试从网络获取
        val networkResult = runCatching {
            // The when is used as an expression, so these six branches must cover every
            // ConnectionRoute.
            val response = when (connectionRoute) {
                ConnectionRoute.Main -> mainApiService.getUrlConfigMain()
                ConnectionRoute.Backup1 -> backupApiService.getUrlConfigBackup1()
                ConnectionRoute.Backup2 -> backupApiService.getUrlConfigBackup2()
                ConnectionRoute.Backup3 -> backupApiService.getUrlConfigBackup3()
                ConnectionRoute.Backup4 -> backupApiService.getUrlConfigBackup4()
                ConnectionRoute.Backup5 -> backupApiService.getUrlConfigBackup5()
            }

            // An empty map is treated as a failure, so it never replaces a cached config. Each
            // DomainType then takes the value whose key equals its name ignoring case. A type with
            // no such key falls back to its defaultURL.
            if (response.isEmpty()) {
                throw Exception("Empty Response for $routeKey")
            }

            // The raw response is cached only after every value parses. A value that toHttpUrl
            // rejects throws, so the whole attempt goes to the failure branch and the cache stays.
            DomainType.entries.associateWith { domainType ->
                (response.entries
                    .find { it.key.equals(domainType.name, ignoreCase = true) }
                    ?.value
                    ?.replace("%@", "www")
                    ?.toHttpUrl()
                    ?.toString() ?: domainType.defaultURL)
            }.also { UrlConfigCacheManager.saveUrlConfigCache(routeKey, response) }
        }

        // Both branches yield a RouteDomainInfo, so a failed request reaches the caller as cached
        // or default data rather than as an exception.
        val result = networkResult.fold(
            onSuccess = { mapping ->
                Logger2.tag("RFBuilder").i("Domain mapper [$routeKey] retrieved from network successfully")
                RouteDomainInfo(connectionRoute, mapping)
            },
            onFailure = { exception ->
                Logger2.tag("RFBuilder").e(exception, "Domain mapper [$routeKey] failed to be retrieved")

                // 网络失败，尝试读缓存
                val cached = UrlConfigCacheManager.getCachedUrlConfig(routeKey)
                val cachedMapping = cached?.entries?.associateNotNull { (key, value) ->
                    val domainType = DomainType.fromKey(key) ?: return@associateNotNull null
                    // Cached values take the same "%@" replacement and URL parsing as a downloaded
                    // answer. Keys unknown to DomainType are dropped, and an empty result falls
                    // back to defaultMapping.
                    domainType to value.replace("%@", "www").toHttpUrl().toString()
                }?.takeIf { it.isNotEmpty() }

                RouteDomainInfo(connectionRoute, cachedMapping ?: connectionRoute.defaultMapping)
            },
        )

        return result
    }

    /**
     * 获取指定路由的域名映射
     */
    suspend fun get(connectionRoute: ConnectionRoute): RouteDomainInfo {
        // The lock is held during the network call, so a second caller for the same route waits
        // and then finds the stored entry instead of fetching again. Callers for other routes also
        // wait.
        return mutex.withLock {
            routeDomainInfoList.find { it.connectionRoute == connectionRoute }
                ?: getDataFromInternet(connectionRoute).also {
                    routeDomainInfoList.add(it)
                }
        }
    }

    /**
     * 并行获取所有路由的域名映射，并替换已保存的列表
     */
    suspend fun init(connectionRouteList: List<ConnectionRoute>): Boolean = coroutineScope {
        // Each route gets its own coroutine. awaitAll keeps results in the order of
        // connectionRouteList.
        val deferredResults = connectionRouteList.map { connectionRoute ->
            async(Dispatchers.IO) {
                getDataFromInternet(connectionRoute)
            }
        }
        val results = deferredResults.awaitAll()

        // 更新列表
        routeDomainInfoList.clear()
        // The returned Boolean is addAll's result. An empty connectionRouteList leaves the list
        // cleared and returns false, while one or more routes return true.
        routeDomainInfoList.addAll(results)
    }
}
