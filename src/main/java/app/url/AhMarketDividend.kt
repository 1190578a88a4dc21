/*
 * Declares one request object for an SD-domain dividend path whose toString is "Ah".
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object AhMarketDividend : UrlRequest.CommonUrlRequest(UrlData(DomainType.SD, "content/acmeapp/as_market_dividend.php")) {
    override fun toString(): String = "Ah"
}
