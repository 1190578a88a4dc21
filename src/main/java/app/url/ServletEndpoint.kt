/*
 * Lists the transaction servlets as sealed singletons, each a UrlData on domain type C with a
 * relative path under HttpServer/TransServer/servlet/. getReplacedDomain is not overridden here,
 * so these objects keep UrlDomainProvider's own behaviour, unlike DomainEndpoint.
 */
package app.url

import com.dorravio.android.request.server.DomainType

/**
 * urlData overrides the UrlDomainProvider property, so each object's path and domain type are
 * fixed when it is created.
 */
sealed class ServletEndpoint(override val urlData: UrlData): UrlDomainProvider {
    data object FutServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
            path = "HttpServer/TransServer/servlet/FutServlet"
        )
    )

    data object IndexServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
            path = "HttpServer/TransServer/servlet/IndexServlet"
        )
    )

    data object MoneyFlowServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
            path = "HttpServer/TransServer/servlet/MoneyFlowServlet"
        )
    )

    data object QuotaServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
            path = "HttpServer/TransServer/servlet/QuotaServlet"
        )
    )

    data object SecServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
        path = "HttpServer/TransServer/servlet/SecServlet"
        )
    )

    data object TransExServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
            path = "HttpServer/TransServer/servlet/TransExServlet"
        )
    )

    /**
     * These paths have no leading slash, unlike the ApiEndpoint routes.
     */
    data object TransSummaryServlet : ServletEndpoint(
        urlData = UrlData(
            DomainType.C,
            path = "HttpServer/TransServer/servlet/TransSummaryServlet"
        )
    )
}
