/*
 * Holds a token; the accessor yields an empty string when the field was absent or null.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class EnterpriseLoginTokenResponse(
    @Json(name = "token")
    val _token: String?
){
    val token: String
        get() = _token ?: ""
}
