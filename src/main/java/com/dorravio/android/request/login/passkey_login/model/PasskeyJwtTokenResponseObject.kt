/*
 * Response model for the passkey JWT token call: Moshi maps the six status fields required by
 * ApiResponse and the jwtToken field by their JSON names, all nullable so missing keys are
 * tolerated.
 */
package com.dorravio.android.request.login.passkey_login.model

import androidx.annotation.Keep
import app.network.ApiResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class PasskeyJwtTokenResponseObject(
    @Json(name = "returnCode")
    override val _returnCode: String?,
    @Json(name = "returnMessage")
    override val _returnMessage: String?,

    @Json(name = "errorCode")
    override val _errorCode: String?,
    @Json(name = "errorMessage")
    override val _errorMessage: String?,
    @Json(name = "statusCode")
    override val _statusCode: String?,
    @Json(name = "displayMessage")
    override val _displayMessage: String?,

    @Json(name = "jwtToken")
    val _jwtToken: String?,
) : ApiResponse {
    /**
     * A null or absent token reads as an empty string, so callers never see null.
     */
    val jwtToken: String
        get() = _jwtToken ?: ""
}
