/*
 * Declares one request object for an SD-domain trade dividend path, labelled "Hk".
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object HkTradeDividend : UrlRequest.CommonUrlRequest(UrlData(DomainType.SD, "content/trade/dividend.php")) {
    override fun toString(): String = "Hk"
}
