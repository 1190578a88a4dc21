package app.url

import com.dorravio.android.request.server.DomainType

/**
 * Declares one request object for an SD-domain quote dividend path, labelled "Us" by toString.
 */
data object UsQuoteDividend : UrlRequest.CommonUrlRequest(UrlData(DomainType.SD, "content/acmeapp/us_quote_dividend.php")) {
    override fun toString(): String = "Us"
}
