/*
 * Sealed group holding one endpoint: an HTML page on domain type S.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class UsStockScreenerEndpoint(override val urlData: UrlData) : UrlDomainProvider {
    data object StockScreener : UsStockScreenerEndpoint(UrlData(DomainType.S, "mobile/index.html"))
}
