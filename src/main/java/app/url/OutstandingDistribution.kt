/*
 * Singleton endpoint sharing the QH domain type and %s-prefixed directory layout.
 */
package app.url

import com.dorravio.android.request.server.DomainType
import app.url.AppEndpoint.Endpoint

data object OutstandingDistribution : Endpoint(UrlData(DomainType.QH, "%s/dorravio/cbbcOutstandingDistribution.php")) {}
