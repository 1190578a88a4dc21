/*
 * Holds the reply to a biometric registration call, read by Moshi. The six status fields override
 * `ApiResponse` members, and the JSON key `biomToken` fills `_token`. Callers read the non-null
 * `token` instead of the raw field.
 */
package com.dorravio.android.request.login.biometric_login.model

import androidx.annotation.Keep
import app.network.ApiResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class BiometricRegistrationResponseObject(

    @Json(name = "returnCode") override val _returnCode: String?,
    @Json(name = "returnMessage") override val _returnMessage: String?,
    @Json(name = "errorCode") override val _errorCode: String?,
    @Json(name = "errorMessage") override val _errorMessage: String?,
    @Json(name = "statusCode") override val _statusCode: String?,
    @Json(name = "displayMessage") override val _displayMessage: String?,

    @Json (name="biomToken")
    val _token : String?,

)  : ApiResponse {
    /**
     * Gives an empty string when `biomToken` was missing or null, so callers never handle null. An
     * empty value therefore also means no token was returned.
     */
    val token : String
        get() = _token ?: ""


}
