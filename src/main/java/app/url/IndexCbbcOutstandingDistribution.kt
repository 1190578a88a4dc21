/*
 * Singleton endpoint whose path template starts with a %s placeholder segment.
 */
package app.url

import com.dorravio.android.request.server.DomainType
import app.url.AppEndpoint.Endpoint

data object IndexCbbcOutstandingDistribution :
    Endpoint(UrlData(DomainType.QH, "%s/dorravio/indexCbbcOutstandingDistribution.php")) {}
