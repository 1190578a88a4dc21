package com.dorravio.android.request.general.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Neither property has a default, so the adapter passes null for absent keys instead of using a
 * defaults constructor.
 */
@JsonClass(generateAdapter = true)
data class BmpChartTokenResponse(
    @Json(name = "valid") val _valid: String?,
    @Json(name = "token") val _token: String?) {
    /** "Y" (any case) = valid token; anything else or null = not valid */
    val isValid: Boolean get() = _valid.equals("Y", ignoreCase = true)

    /** Token value, or empty string when the server did not return one. */
    val token: String get() = _token ?: ""
}
