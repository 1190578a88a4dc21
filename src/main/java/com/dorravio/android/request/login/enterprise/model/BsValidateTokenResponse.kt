/*
 * Token check result; isValid is true only for status "valid", ignoring case, so a null status
 * gives false.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BsValidateTokenResponse(
    @Json(name = "type")
    val _type: String?,
    @Json(name = "status")
    val _status: String?
){
    val isValid: Boolean
        get() = _status.equals("valid", true)
}
