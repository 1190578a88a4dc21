package app.url

import com.dorravio.android.request.server.DomainType

/**
 * Declares one request object for an SD-domain dividend path whose toString is "Us".
 */
data object UsMarketDividend : UrlRequest.CommonUrlRequest(UrlData(DomainType.SD, "content/acmeapp/us_market_dividend.php")) {
    override fun toString(): String = "Us"
}
