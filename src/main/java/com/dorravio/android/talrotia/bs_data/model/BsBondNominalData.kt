/*
 * Holds one bond nominal entry as three optional strings, all defaulting to null when the key is
 * absent from the JSON.
 */
package com.dorravio.android.talrotia.bs_data.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * generateAdapter = true makes Moshi use BsBondNominalDataJsonAdapter instead of reflection.
 */
@JsonClass(generateAdapter = true)
data class BsBondNominalData(
        @Json(name = "exchangeCode")
        val exchangeCode: String? = null,
        @Json(name = "productCode")
        val productCode: String? = null,
        @Json(name = "defaultNominal")
        val defaultNominal: String? = null
)
