/*
 * Gathers fixed endpoints into sealed, nested singleton objects that each carry a DomainType and a
 * relative path in UrlData. The nested branches group paths by shared prefix: EducationUrl on F
 * and MessageManagerUrl on PU, with IndexJson on CL at the top level.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class DomainUrl(override val urlData: UrlData) : UrlDomainProvider {
    data object IndexJson : DomainUrl(UrlData(DomainType.CL, "cntrade/index.json"))

    sealed class EducationUrl(override val urlData: UrlData) : DomainUrl(urlData) {
        /**
         * The path holds a %s slot, so one value must be formatted into it before the path is
         * complete.
         */
        data object InlineWarrant : EducationUrl(UrlData(DomainType.F, "education/%s/inline_warrant.html"))
    }

    sealed class MessageManagerUrl(override val urlData: UrlData) : DomainUrl(urlData) {
        data object ChangePriceAlertServlet : MessageManagerUrl(UrlData(DomainType.PU, "MessageManager/ChangePriceAlertServlet"))
        data object DeleteDeviceServlet : MessageManagerUrl(UrlData(DomainType.PU, "MessageManager/DeleteDeviceServlet"))
        data object DeletePriceAlertServlet : MessageManagerUrl(UrlData(DomainType.PU, "MessageManager/DeletePriceAlertServlet"))
        data object MobileInfoServlet : MessageManagerUrl(UrlData(DomainType.PU, "MessageManager/MobileInfoServlet"))
        data object MobilePriceAlertServlet : MessageManagerUrl(UrlData(DomainType.PU, "MessageManager/MobilePriceAlertServlet"))
        data object SearchMessageServlet : MessageManagerUrl(UrlData(DomainType.PU, "MessageManager/SearchMessageServlet"))
    }

    /**
     * Both overloads pass straight to the UrlDomainProvider defaults, so the no-argument form and
     * the form taking a domain string behave as the interface defines.
     */
    override fun getReplacedDomain(): String = super.getReplacedDomain()
    override fun getReplacedDomain(domain: String): String = super.getReplacedDomain(domain)
}
