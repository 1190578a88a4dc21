/*
 * Rewrites request URLs so their host points at the server chosen for the current connection
 * route. The route is held in one object-level field. getReplacedUrl reads it, blocks until the
 * route delivers its map of domain types to Retrofit builders, picks the builder for the URL's
 * domain type and copies that builder's base scheme and host into the URL. Changing the route
 * through setConnectionRoute also asks RetrofitProvider to refresh its cached Retrofit instances.
 */
package com.dorravio.android.request

import android.content.Context
import androidx.annotation.Keep
import com.dorravio.android.request.server.ConnectionRoute
import com.dorravio.android.request.server.DomainType
import com.dorravio.android.request.server.RetrofitBuilder
import kotlin.coroutines.resume
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.suspendCancellableCoroutine
import logging.Logger2
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrl

@Keep
object DomainReplaceUtil {

    /**
     * Starts as Main and is passed to every URL replacement until setConnectionRoute changes it.
     */
    private var connectionRoute: ConnectionRoute = ConnectionRoute.Main

    @JvmStatic
    fun setConnectionRoute(context: Context, newConnectionRoute: ConnectionRoute) {
        // Cached Retrofit instances are refreshed only when the route actually changes, after
        // the new route is stored.
        val changed = newConnectionRoute != connectionRoute
        connectionRoute = newConnectionRoute
        if (changed) {
            RetrofitProvider.refreshCachedRetrofit(context)
        }
    }

    /**
     * Turns the callback-based prepareDomainRetrofitBuilder into a blocking call: runBlocking
     * holds the calling thread until the callback resumes the continuation with the domain map,
     * and a second resume of the same continuation would throw.
     */
    private fun getDomainByAPI(currentRoute: ConnectionRoute): Map<DomainType, RetrofitBuilder> = runBlocking {
        suspendCancellableCoroutine { retrofitData ->
            currentRoute.prepareDomainRetrofitBuilder { domainList ->
                retrofitData.resume(domainList)
            }
        }
    }

    /**
     * When the caller leaves domainType out, it is derived from the URL with DomainType's
     * getDomainType extension; a caller-supplied value skips that lookup.
     */
    private fun handleStringRequest(
        connectionRoute: ConnectionRoute,
        httpUrl: HttpUrl,
        domainType: DomainType? = with(DomainType) { httpUrl.getDomainType() },
    ) = routeToTargetedDomain(connectionRoute, httpUrl, domainType)

    /**
     * The domain map is fetched again on every call, so each rewrite uses whatever the route
     * currently supplies.
     */
    fun routeToTargetedDomain(connectionRoute: ConnectionRoute, httpUrl: HttpUrl, domainType: DomainType?): HttpUrl {
        val domainByAPI = getDomainByAPI(connectionRoute)
        return getUpdatedHost(domainByAPI, httpUrl, domainType)
    }

    @JvmStatic
    @Synchronized
    fun getReplacedUrl(url: String) = run run@{
        if (isDisallowReplace(url)) {
            return@run url
        } else {
            // toHttpUrl throws IllegalArgumentException for a string that is not a valid http or
            // https URL, so malformed input fails here rather than being returned unchanged.
            return@run handleStringRequest(connectionRoute, url.toHttpUrl()).toString().apply {
                // Logs only when the rewrite actually changed the URL string.
                if (url != this) {
                    Logger2.i("getReplacedUrl\nfrom:\t$url\nto:\t$this")
                }
            }
        }
    }

    @JvmStatic
    @Synchronized
    fun getReplacedUrl(url: String, domainType: DomainType) = run run@{
        if (isDisallowReplace(url)) {
            return@run url
        } else {
            return@run handleStringRequest(connectionRoute, url.toHttpUrl(), domainType).toString().apply {
                if (url != this) {
                    Logger2.i("getReplacedUrl[$domainType]\nfrom:\t$url\nto:\t$this")
                }
            }
        }
    }

    // The UAT host checks are evaluated, but replacement is currently allowed for every URL.
    private fun isDisallowReplace(url: String): Boolean {
        url.contains("webuat") || url.contains("mobileuat") || url.contains("etnetapiuat")
        return false
    }

    /**
     * A null or unmapped domain type gives a null builder, which leaves the URL as it is; only the
     * BS type takes the registrable-domain swap.
     */
    private fun getUpdatedHost(
        domainMap: Map<DomainType, RetrofitBuilder>,
        httpUrl: HttpUrl,
        domainType: DomainType?,
    ) = getUpdatedHost(domainMap[domainType], httpUrl, domainType == DomainType.BS)

    /**
     * Applies the same three-way host rewrite as the private getUpdatedHost overload, with the
     * builder and the BS flag passed in directly.
     */
    fun test(retrofitBuilder: RetrofitBuilder?, httpUrl: HttpUrl, isBsDomain: Boolean): HttpUrl {
        val baseUrl = retrofitBuilder?.build()?.baseUrl()

        val scheme = baseUrl?.scheme ?: httpUrl.scheme

        val baseDomain = baseUrl?.topPrivateDomain()

        val originalDomain = httpUrl.topPrivateDomain() ?: ""

        return if (baseDomain != null && originalDomain.isNotEmpty() && isBsDomain) {
            httpUrl.newBuilder().scheme(scheme).host(httpUrl.host.substringBeforeLast(originalDomain) + baseDomain)
                .build()
        } else if (baseUrl != null) {
            httpUrl.newBuilder().scheme(scheme).host(baseUrl.host).build()
        } else {
            httpUrl
        }
    }

    private fun getUpdatedHost(
        retrofitBuilder: RetrofitBuilder?,
        httpUrl: HttpUrl,
        isBsDomain: Boolean,
    ): HttpUrl {
        val baseUrl = retrofitBuilder?.build()?.baseUrl()

        // The scheme follows the base URL whenever a builder exists, so an http URL can become
        // https and the reverse.
        val scheme = baseUrl?.scheme ?: httpUrl.scheme

        val baseDomain = baseUrl?.topPrivateDomain()

        // topPrivateDomain is null for IP addresses and hosts without a public suffix, so such
        // URLs fall through to the full host swap.
        val originalDomain = httpUrl.topPrivateDomain() ?: ""

        return if (baseDomain != null && originalDomain.isNotEmpty() && isBsDomain) {
            httpUrl.newBuilder().scheme(scheme).host(httpUrl.host.substringBeforeLast(originalDomain) + baseDomain)
                .build()
        } else if (baseUrl != null) {
            httpUrl.newBuilder().scheme(scheme).host(baseUrl.host).build()
        } else {
            httpUrl
        }
    }
}
