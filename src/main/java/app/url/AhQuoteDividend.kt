/*
 * Declares one request object for an SD-domain quote dividend path, labelled "Ah" by toString.
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object AhQuoteDividend : UrlRequest.CommonUrlRequest(UrlData(DomainType.SD, "content/acmeapp/as_quote_dividend.php")) {
    override fun toString(): String = "Ah"
}
