/*
 * Singleton endpoint; the leading %s segment stays unresolved in this path.
 */
package app.url

import com.dorravio.android.request.server.DomainType
import app.url.AppEndpoint.Endpoint

data object WarrantList : Endpoint(UrlData(DomainType.QH, "%s/dorravio/warrList.php")) {}
