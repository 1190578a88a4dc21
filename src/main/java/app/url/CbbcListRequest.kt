/*
 * Declares the CBBC list endpoint, whose path begins with a %s slot.
 */
package app.url

import com.dorravio.android.request.server.DomainType

data object CbbcList : AppEndpoint.Endpoint(UrlData(DomainType.QH, "%s/examplebroker/cbbcList.php"))
