/*
 * Holds the reply to a biometric unregistration call. It carries only the six status fields that
 * override `ApiResponse` members, with no payload and no derived properties, so every value stays
 * nullable as read.
 */
package com.dorravio.android.request.login.biometric_login.model

import androidx.annotation.Keep
import app.network.ApiResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
@Keep
data class BiometricUnRegistrationResponseObject(

    @Json(name = "returnCode") override val _returnCode: String?,
    @Json(name = "returnMessage") override val _returnMessage: String?,
    @Json(name = "errorCode") override val _errorCode: String?,
    @Json(name = "errorMessage") override val _errorMessage: String?,
    @Json(name = "statusCode") override val _statusCode: String?,
    @Json(name = "displayMessage") override val _displayMessage: String?,

)  : ApiResponse {


}
