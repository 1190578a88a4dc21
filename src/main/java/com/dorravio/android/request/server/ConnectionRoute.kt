/*
 * Enumerates a main connection route and five backups, each with a fallback domain-to-URL mapping,
 * and resolves stored keys back to routes. URL lookups go through RouteDomainMapperHolder on one
 * shared background scope, and each route's mapping is turned into one RetrofitBuilder per
 * DomainType.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep
import kotlinx.coroutines.CoroutineExceptionHandler
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@Keep
@Suppress("EnumEntryName")
enum class ConnectionRoute(val key: String, val isBackup: Boolean, val defaultMapping: Map<DomainType, String>) {
    Main("main", false, defaultConnectionRouteMain),
    Backup1("backup1", true, defaultConnectionRouteBackup1),
    Backup2("backup2", true, defaultConnectionRouteBackup2),
    Backup3("backup3", true, defaultConnectionRouteBackup3),
    Backup4("backup4", true, defaultConnectionRouteBackup4),
    Backup5("backup5", true, defaultConnectionRouteBackup5)
    ;

    // Looks up this route's domain URLs in the background and hands one builder per domain to onReady.
    @Keep
    fun prepareDomainRetrofitBuilder(onReady: (Map<DomainType, RetrofitBuilder>) -> Unit) {
        coroutine.launch {
            val info = RouteDomainMapperHolder.get(this@ConnectionRoute)
            // onReady runs on an IO worker thread, not on the caller's thread, so UI work needs a
            // thread switch. If the lookup throws, onReady is never called.
            onReady(info.domainTypeURLMapper.map { it.key to RetrofitBuilder(it.value) }.toMap())
        }
    }

    companion object {
        /**
         * SupervisorJob keeps one failed launch from cancelling later ones. The empty handler
         * discards uncaught exceptions instead of crashing the process.
         */
        private val coroutine = CoroutineScope(Dispatchers.IO + SupervisorJob() + CoroutineExceptionHandler { _, _ -> })

        val DEFAULT = Main

        val availableRoutes: List<ConnectionRoute> by lazy { listOf(Main, Backup1, Backup2, Backup3, Backup4, Backup5) }
        private val keyToInstance: Map<String, ConnectionRoute> by lazy { availableRoutes.associateBy { it.key } }

        @JvmStatic
        fun fromKey(key: String?): ConnectionRoute = key?.lowercase()?.let { keyToInstance[it] } ?: DEFAULT

        // Loads the domain mapping of every available route, then runs callback.
        @JvmStatic
        fun initRoutes(callback: suspend () -> Unit) {
            coroutine.launch {
                RouteDomainMapperHolder.init(availableRoutes)
                callback()
            }
        }
    }
}
