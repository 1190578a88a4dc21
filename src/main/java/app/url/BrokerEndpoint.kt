/*
 * Groups broker and portfolio server endpoints as a sealed hierarchy of singleton objects, each
 * holding a UrlData of domain type and relative path. Both levels expose urlData through
 * UrlProvider, and replacedDomain hands the endpoint itself to UrlReplacer whenever it is read.
 */
package app.url

import com.dorravio.android.request.server.DomainType

sealed class BrokerEndpoint(override val urlData: UrlData) : UrlProvider {

    /**
     * Has no backing field, so each read calls UrlReplacer again and returns whatever it builds at
     * that moment.
     */
    val replacedDomain: String
        get() = UrlReplacer.buildReplacedUrl(this)

    data object BrokerTrans : BrokerEndpoint(
        UrlData(
            domainType = DomainType.BT,
            path = "HttpServer/TransServer/servlet/BrokerServlet",
        )
    )

    /**
     * Overrides urlData and also passes the same value to the parent constructor, so the parent
     * field and the override hold one UrlData; replacedDomain is inherited unchanged.
     */
    sealed class PortfolioEndpoint(override val urlData: UrlData) : BrokerEndpoint(urlData) {

        data object UpdatePortfolio : PortfolioEndpoint(
            UrlData(
                domainType = DomainType.MP,
                path = "HttpServer/PortfolioServer/servlet/UpdatePortfolioMember",
            )
        )
        data object DeletePortfolio : PortfolioEndpoint(
            UrlData(
                domainType = DomainType.MP,
                path = "HttpServer/PortfolioServer/servlet/DelPortfolioMember",
            )
        )
        data object GetPortfolio : PortfolioEndpoint(
            UrlData(
                domainType = DomainType.MP,
                path = "HttpServer/PortfolioServer/servlet/PortfolioMemberList",
            )
        )
        data object AddPortfolio : PortfolioEndpoint(
            UrlData(
                domainType = DomainType.MP,
                path = "HttpServer/PortfolioServer/servlet/AddPortfolioMember",
            )
        )
    }
}
