package com.dorravio.android.talrotia.ipo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Every property defaults to null, so any of the three keys may be absent from the JSON.
 */
@JsonClass(generateAdapter = true)
data class TalroTiaListedIpoResponse(
        @Json(name = "listed")
        val _listed: List<TalroTiaListedIpoData>?   = null,
        @Json(name = "remark")
        val _remark: String?                     = null,
        @Json(name = "timestamp")
        val _timestamp: String?                  = null) {
    // Listed IPOs, or an empty list when the response has none
    val listedIpo get() = _listed ?: emptyList<TalroTiaListedIpoData>()
}
