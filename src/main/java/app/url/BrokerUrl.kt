/*
 * Sorts fixed server paths into a sealed tree of singleton objects, each pairing a DomainType with
 * a relative path in UrlData. BrokerTrans sits on BT, while the nested PortfolioUrl branch keeps
 * its add, delete, list and update servlets on MP.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class BrokerUrl(override val urlData: UrlData) : UrlDomainProvider {
    data object BrokerTrans : BrokerUrl(UrlData(DomainType.BT, "HttpServer/TransServer/servlet/BrokerServlet"))

    sealed class PortfolioUrl(override val urlData: UrlData) : BrokerUrl(urlData) {
        data object AddPortfolio : PortfolioUrl(UrlData(DomainType.MP, "HttpServer/PortfolioServer/servlet/AddPortfolioMember"))
        data object DeletePortfolio : PortfolioUrl(UrlData(DomainType.MP, "HttpServer/PortfolioServer/servlet/DelPortfolioMember"))
        data object GetPortfolio : PortfolioUrl(UrlData(DomainType.MP, "HttpServer/PortfolioServer/servlet/PortfolioMemberList"))
        data object UpdatePortfolio : PortfolioUrl(UrlData(DomainType.MP, "HttpServer/PortfolioServer/servlet/UpdatePortfolioMember"))
    }

    /**
     * Passes straight to the UrlDomainProvider default, so every object in this tree resolves its
     * domain the same way.
     */
    override fun getReplacedDomain(): String = super.getReplacedDomain()
}
