/*
 * Declares the screener page as a domain type plus a path, and UrlReplacer builds its full URL on
 * each read.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class ScreenerUrl(override val urlData: UrlData) : UrlProvider {

    val replacedDomain: String
        get() = UrlReplacer.buildReplacedUrl(this)

    data object StockScreener : ScreenerUrl(UrlData(DomainType.S, "mobile/index.html"))

}
