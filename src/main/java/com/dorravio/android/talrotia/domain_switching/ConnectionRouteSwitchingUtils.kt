package com.dorravio.android.talrotia.domain_switching

import android.content.Context
import com.dorravio.android.talrotia.datastore.ConnectionRouteCachesRepository
import com.dorravio.android.talrotia.datastore.connectionRouteCachesStore
import com.dorravio.android.request.DomainReplaceUtil
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.request.server.DomainType
import com.talrotia.library.mq.bs.BSWebAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import logging.Logger
import app.request.util.DomainSpeedTestUtil

object ConnectionRouteSwitchingUtils {
    private lateinit var repository: ConnectionRouteCachesRepository
    private var selectedPreference: UserConnectionPreference? = null
    /**
     * Starts at Main until a preference is applied; selectedPreference stays null until then.
     */
    private var currentRoute: ConnectionRoute = ConnectionRoute.Main

    /**
     * Get current connected route
     * @return ConnectionRoute of current connected connection
     */
    @JvmStatic
    val currentConnectedRoute: ConnectionRoute
        get() = currentRoute
    /**
     * Get user selected connection preference, [UserConnectionPreference.Main] if none selected yet
     * @return UserConnectionPreference selected by user
     */
    val selectedUserConnectionPreference: UserConnectionPreference
        get() = selectedPreference ?: UserConnectionPreference.Main

    /**
     * Format connection route with corresponding latency time
     */
    private fun Collection<Pair<ConnectionRoute, Long>>.formatRouteLatencies(): String {
        return joinToString(separator = "\n") { (route, latency) ->
            "${route.key}[${latency}ms]"
        }
    }

    private fun Map<ConnectionRoute, Long>.formatLatencyMap(): String {
        return map { (route, latency) ->
            route to latency
        }.formatRouteLatencies()
    }

    private fun clearLegacyPreferences(context: Context) {

        val deprecatedKEY_SETTING_CONNECTION_ROUTE = "connectionRoute"
        val deprecatedKEY_SETTING_CONNECTION_ROUTE_KEY = "connectionRouteKey"

        val prefSetting = context.getSharedPreferences("prefSetting", Context.MODE_PRIVATE)
        with(prefSetting.edit()) {
            if (prefSetting.contains(deprecatedKEY_SETTING_CONNECTION_ROUTE)) {
                remove(deprecatedKEY_SETTING_CONNECTION_ROUTE)
            }
            if (prefSetting.contains(deprecatedKEY_SETTING_CONNECTION_ROUTE_KEY)) {
                remove(deprecatedKEY_SETTING_CONNECTION_ROUTE_KEY)
            }
            // apply writes asynchronously; only the two legacy keys are removed from
            // "prefSetting".
            apply()
        }
    }

    /**
     * Run latency assessment test with connection routes
     */
    private suspend fun measureRouteLatencies(routes: List<ConnectionRoute>): Map<ConnectionRoute, Long> {
        // Every route is probed against the same endpoint, and callers treat negative values and
        // Long.MAX_VALUE as failures.
        return DomainSpeedTestUtil.runConnectionRouteLatencyAssessment(
            routes,
            "https://gateway.example/client-api/CheckClientVersion",
            DomainType.BS
        )
    }

    /**
     * Switch to the given connection route
     *
     * Changing to same [ConnectionRoute] will be ignored and [onReady] receives false,
     * otherwise [onReady] receives true once the new domain has been requested.
     */
    private suspend fun onChangeConnectionRoute(context: Context, newRoute: ConnectionRoute, onReady: (suspend (isConnectedSuccessfully: Boolean)-> Unit)?) {
        coroutineScope {
            if (currentRoute != newRoute) {
                Logger.i("[%s] route need to change %s --> %s",
                    selectedPreference?.key ?: "??",
                    currentRoute.key,
                    newRoute.key)

                // update current route
                currentRoute = newRoute
                // save cache first
                DomainReplaceUtil.setConnectionRoute(context, currentRoute)
                // get new domain with new route
                BSWebAPI.requestGetDomainAPI(context) {
                    // onReady runs in its own IO scope, so it may run after this function returns
                    // and is not cancelled with the caller.
                    CoroutineScope(Dispatchers.IO).launch {
                        onReady?.invoke(true)
                    }
                }
            } else {
                Logger.i("[%s] no need to change to %s",
                    selectedPreference?.key ?: "??",
                    newRoute.key)
                // When the route is unchanged, onReady still runs, with false, inside the caller's
                // coroutine.
                onReady?.invoke(false)
            }
        }
    }

    private suspend fun runLatencyAssessmentFull(): ConnectionRoute {
        Logger.i("[start] full latency assessment")

        val originalRouteLatenciesMap = measureRouteLatencies(ConnectionRoute.availableRoutes)
        // Only finite, non-negative latencies are cached, keyed by route.key; processExtraLogic
        // below gets the same filtered latencies.
        val routeLatenciesMap = originalRouteLatenciesMap
            .filter { it.value >= 0L && it.value < Long.MAX_VALUE }
            .mapKeys {
                it.key.key
            }
        // save cache
        repository.setLastRequestCachesMap(routeLatenciesMap)
        repository.setLatencyCachesMap(routeLatenciesMap)

        Logger.i("[end] full latency assessment result \n%s", originalRouteLatenciesMap.formatLatencyMap())
        return processExtraLogic(originalRouteLatenciesMap.filter { it.value >= 0L && it.value < Long.MAX_VALUE })
    }

    /**
     * Test connection routes in two batches
     *
     * Batch 1: routes with the lowest cached latency (up to 3)
     * Batch 2: all other routes, only tested when batch 1 gives no valid result
     *
     */
    private suspend fun runLatencyAssessmentPartial(sortedLatencies: List<Pair<ConnectionRoute, Long>>): ConnectionRoute {
        val batch: Pair<List<ConnectionRoute>, List<ConnectionRoute>> =
            sortedLatencies.splitElement(
                3,
                {
                it.second >= 0L && it.second < Long.MAX_VALUE
            },{ list ->
                list.map { it.first }
            })

        Logger.i("[start] partial latency assessment\n1st batch: %s\n2nd batch: %s",
            batch.first.joinToString(", ") { it.key },
            batch.second.joinToString(", ") { it.key })

        val firstResults = measureRouteLatencies(batch.first).filter {
            it.value >= 0L && it.value < Long.MAX_VALUE
        }

        if (firstResults.isNotEmpty()) {
            Logger.i("1st partial latency assessment result \n%s", firstResults.formatLatencyMap())
            // Only the last-request cache is updated here; the latency cache is kept as it was.
            repository.setLastRequestCachesMap(firstResults.mapKeys { it.key.key })

            return processExtraLogic(firstResults)
        } else {
            Logger.w("[end] 1st partial test result failed")
        }

        val secondResults = measureRouteLatencies(batch.second).filter {
            it.value >= 0L && it.value < Long.MAX_VALUE
        }

        // When both batches fail, the caches are left untouched.
        if (secondResults.isEmpty()) {
            Logger.w("[end] 2nd partial test result failed")
            // still keep Main
            return ConnectionRoute.Main
        }

        Logger.i("2nd partial latency assessment result \n%s", secondResults.formatLatencyMap())
        repository.setLastRequestCachesMap(secondResults.mapKeys { it.key.key })
        // new cache
        repository.setLatencyCachesMap(secondResults.mapKeys { it.key.key })

        return processExtraLogic(secondResults)
    }

    /**
     * Pick the route after a latency assessment
     * return [ConnectionRoute.Main] if it is among the 3 routes with the lowest latency,
     * otherwise the route with the lowest latency; [ConnectionRoute.Main] if none can be picked
     */
    internal suspend fun processExtraLogic(latenciesMap: Map<ConnectionRoute, Long>): ConnectionRoute {
        return coroutineScope {
            return@coroutineScope runCatching {
                    val sortedByLatency = latenciesMap.toList().sortedByLatency()
                    val top3 = sortedByLatency.takeFirstRoutes(3)
                    when {
                        // Main wins whenever it is in the top 3, e.g. A 40, B 50, Main 55, C 60
                        // picks Main, while Main 80 would pick A.
                        top3.any { it.first == ConnectionRoute.Main } -> ConnectionRoute.Main
                        else -> top3.firstOrNull()?.first
                    }
                }.getOrNull() ?: ConnectionRoute.Main
        }
    }

    /**
     * Sort by latency ascending, then by route
     */
    internal fun List<Pair<ConnectionRoute, Long>>.sortedByLatency(): List<Pair<ConnectionRoute, Long>> {
        return sortedWith { a, b ->
            // latency first, route second
            val byLatency = a.second.compareTo(b.second)
            if (byLatency != 0) {
                return@sortedWith byLatency
            }
            // Equal latencies are ordered by the route's own comparison, so the pick does not
            // depend on the input order.
            a.first.compareTo(b.first)
        }
    }

    /**
     * 1. Save the new user connection preference
     * 2. For 'Auto', check latency caches; if there are none or they expired, run full testing
     * 3. Switch to the resulting route
     */
    suspend fun refreshUserConnectionPreference(context: Context, newPreference: UserConnectionPreference, onReady: (suspend (isConnectedSuccessfully: Boolean)-> Unit)?) {
        Logger.i("new connection preference %s --> %s", selectedPreference?.key ?: "??", newPreference.key)

        repository.setSelectedRoute(newPreference.key)
        selectedPreference = newPreference

        // A fixed preference without a route maps to Main.
        val processedNewRoute = if (newPreference != UserConnectionPreference.Auto) {
            newPreference.connectionRoute ?: ConnectionRoute.Main
        } else {
            // Negative cached latencies become Long.MAX_VALUE, so they sort last and count as
            // failed, the same as routes with no cache.
            val availableRoutes = repository.getLatencyCachesMap().mapValues { _route ->
                if (_route.value < 0L) { return@mapValues Long.MAX_VALUE }
                _route.value
            }.toLatencyMap()
            // Partial testing needs at least one valid cached latency, which also makes batch 1
            // non-empty.
            if (availableRoutes.any { it.second >= 0L && it.second < Long.MAX_VALUE }) {
                Logger.i("existing caches \n%s", availableRoutes.formatRouteLatencies())

                val expiryTime = repository.getCacheExpiryTime()

                Logger.i("latency caches expiry time %d", expiryTime)

                val isCacheExpired = repository.isCacheExpired()

                if (!isCacheExpired) {
                    runLatencyAssessmentPartial(availableRoutes.sortedByLatency())
                } else {
                    Logger.w("latency caches expired")
                    // run full test
                    runLatencyAssessmentFull()
                }
            } else {
                // run full test if there is no cache available
                runLatencyAssessmentFull()
            }
        }
        return onChangeConnectionRoute(context,
            newRoute = processedNewRoute, onReady = onReady)
    }

    /**
     * Latency of each available route taken from the cached map by route key, Long.MAX_VALUE if not cached
     */
    private fun Map<String, Long>.toLatencyMap(): List<Pair<ConnectionRoute, Long>> {
        // The result follows the order of ConnectionRoute.availableRoutes, and cached keys for
        // other routes are dropped.
        return ConnectionRoute.availableRoutes.associateWith { route ->
            entries.firstOrNull { it.key == route.key }?.value ?: Long.MAX_VALUE
        }.toList()
    }

    /**
     * Clear all existing cache records
     */
    suspend fun clearCache() {
        coroutineScope {
            repository.clearCache()
        }
    }

    fun init(context: Context) {
        repository = ConnectionRouteCachesRepository(context.connectionRouteCachesStore)
    }

    /**
     * Set initial route first then call [block]
     */
    suspend fun initRoute(context: Context, block: suspend ()->Unit) {
        // repository is lateinit, so init must run before this; otherwise it throws.
        clearLegacyPreferences(context)
        // A missing or unknown stored key falls back to Auto.
        val preference = UserConnectionPreference.fromKey(repository.getSelectedRoute()) ?: UserConnectionPreference.Auto
        Logger.i("init user connection preference = %s", preference.key)
        // block runs only after the route switch finishes or is skipped, though the onReady
        // launched on the IO scope may still be running.
        setUserConnectionPreference(context, preference)
        block()
    }

    /**
     * Change to new connection preference
     * Will be ignored if same value as the currently selected one
     */
    suspend fun setUserConnectionPreference(context: Context, newPreference: UserConnectionPreference, onReady: (suspend (isConnectedSuccessfully: Boolean)-> Unit)? = null) {
        coroutineScope {
            // An equal preference returns early and onReady is never invoked; at first start
            // selectedPreference is null, so this check never matches.
            if (this@ConnectionRouteSwitchingUtils.selectedPreference == newPreference) {
                Logger.i("same connection preference --> %s, no need to change", newPreference.key)
                return@coroutineScope
            }
            Logger.i("new connection preference %s --> %s", this@ConnectionRouteSwitchingUtils.selectedPreference?.key ?: "??", newPreference.key)

            // persist the selected preference, the picked route is only kept in currentRoute
            repository.setSelectedRoute(newPreference.key)
            this@ConnectionRouteSwitchingUtils.selectedPreference = newPreference

            refreshUserConnectionPreference(context, newPreference, onReady)
        }
    }

    internal fun <T, O> List<T>.splitElement(batchSize: Int, predicate: (T) -> Boolean, transform: (List<T>) -> O): Pair<O, O> {
        // With fewer elements than batchSize, everything goes into batch 1 and batch 2 is empty.
        if (batchSize > size) { return transform(this) to transform(emptyList()) }
        // Sets how many leading entries form batch 1, e.g. 5 routes with 2 valid latencies gives
        // batches of 2 and 3. Only the count of matches is used, not their positions, so the list
        // must already have valid entries first; sortedByLatency does this because invalid ones
        // are Long.MAX_VALUE.
        val splitIndex = minOf(count(predicate), batchSize).coerceAtLeast(0)
        // With no matching element, the whole list becomes batch 1.
        if (splitIndex == 0) return transform(this) to transform(emptyList())
        val segments = chunked(splitIndex)
        val result1 = segments.firstOrNull() ?: emptyList()
        val result2 = segments.drop(1).flatten()
        return transform(result1) to transform(result2)
    }

    private fun <T> List<T>.takeFirstRoutes(maxSize: Int): List<T> {
        if (maxSize > size) { return this }
        return runCatching {
            // For 0 <= maxSize <= size this takes the first maxSize items, e.g. 3 of 5.
            subList(0, maxSize.coerceAtLeast(0.coerceAtMost(this.size - 1)))
        }.getOrNull() ?: emptyList()
    }
}
