/*
 * Declares one request object for an SD-domain dividend path whose toString is "Hk".
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object HkCompDividend : UrlRequest.CommonUrlRequest(UrlData(DomainType.SD, "content/trade/compdividend.php")) {
    override fun toString(): String = "Hk"
}
