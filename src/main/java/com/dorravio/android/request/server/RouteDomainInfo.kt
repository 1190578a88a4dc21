/*
 * Pairs a route with its domain-to-URL map, which prepareDomainRetrofitBuilder reads.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep

@Keep
internal class RouteDomainInfo(val connectionRoute: ConnectionRoute, val domainTypeURLMapper: Map<DomainType, String>)
