/*
 * Pairs a region with the base URL chosen for each domain type.
 */
package com.dorravio.android.request.server

import androidx.annotation.Keep

@Keep
internal class RegionDomainInfo(
    val region: Region,
    val domainTypeURLMapper: Map<DomainType, String>
)
