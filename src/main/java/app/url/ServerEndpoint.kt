/*
 * Defines server endpoints as sealed singleton objects, each built from a UrlData of domain type
 * and path. The root keeps that value in a private field and exposes it through the urlData
 * override, while nested sealed groups override urlData again with their own constructor value.
 * Both URL accessors forward the endpoint to UrlReplacer, one of them with an extra location
 * string.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class ServerEndpoint(private val urlData3: UrlData) : UrlProvider {

    val replacedDomain: String
        get() = UrlReplacer.buildReplacedUrl(this)

    /**
     * Unlike replacedDomain, passes a caller-supplied location string on to the params variant of
     * UrlReplacer; this method does not change or check that string.
     */
    fun getReplacedDomain(replacedLocation: String): String =
        UrlReplacer.buildReplacedUrlWithParams(this, replacedLocation)

    /**
     * Nested groups override this getter but pass the same value up to the constructor, so
     * urlData3 and their override agree.
     */
    override val urlData: UrlData
        get() = urlData3

    data object IndexJson : ServerEndpoint(
        UrlData(
            domainType = DomainType.CL,
            path = "cntrade/index.json",
        )
    )

    sealed class MessageManagerEndpoint(override val urlData: UrlData) : ServerEndpoint(urlData) {

        data object ChangePriceAlertServlet : MessageManagerEndpoint(
            UrlData(domainType = DomainType.PU, path = "MessageManager/ChangePriceAlertServlet")
        )
        data object DeleteDeviceServlet : MessageManagerEndpoint(
            UrlData(domainType = DomainType.PU, path = "MessageManager/DeleteDeviceServlet")
        )
        data object DeletePriceAlertServlet : MessageManagerEndpoint(
            UrlData(domainType = DomainType.PU, path = "MessageManager/DeletePriceAlertServlet")
        )
        data object MobileInfoServlet : MessageManagerEndpoint(
            UrlData(domainType = DomainType.PU, path = "MessageManager/MobileInfoServlet")
        )
        data object MobilePriceAlertServlet : MessageManagerEndpoint(
            UrlData(domainType = DomainType.PU, path = "MessageManager/MobilePriceAlertServlet")
        )
        data object SearchMessageServlet : MessageManagerEndpoint(
            UrlData(domainType = DomainType.PU, path = "MessageManager/SearchMessageServlet")
        )
    }

    sealed class EducationEndpoint(override val urlData: UrlData) : ServerEndpoint(urlData) {

        /**
         * The path keeps a %s placeholder as written; nothing in this class fills it in.
         */
        data object InlineWarrant : EducationEndpoint(
            UrlData(domainType = DomainType.F, path = "education/%s/inline_warrant.html")
        )
    }
}
