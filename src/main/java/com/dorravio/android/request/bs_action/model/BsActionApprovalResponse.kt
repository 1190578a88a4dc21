/*
 * Holds the six nullable status and message strings of an approval reply, each defaulting to null,
 * as the ApiResponse properties it overrides.
 */
package com.dorravio.android.request.bs_action.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.network.ApiResponse

@JsonClass(generateAdapter = true)
data class BsActionApprovalResponse(
    @Json(name = "returnCode") override val _returnCode: String? = null,
    @Json(name = "returnMessage") override val _returnMessage: String? = null,
    @Json(name = "errorCode") override val _errorCode: String? = null,
    @Json(name = "errorMessage") override val _errorMessage: String? = null,
    @Json(name = "statusCode") override val _statusCode: String? = null,
    @Json(name = "displayMessage") override val _displayMessage: String? = null
) : ApiResponse
