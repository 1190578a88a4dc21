/*
 * Singleton chart request for cbbcList.php on the QH domain; path has one %s placeholder.
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object CbbcList : UrlRequest.ChartRequest(
    urlData = UrlData(
        domainType = DomainType.QH,
        path = "%s/dorravio/cbbcList.php"
    )
)
