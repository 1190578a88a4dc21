/*
 * Holds the six nullable string fields of a server reply, each bound by @Json to its wire name and
 * exposed through ApiResponse's overridden properties, with a Moshi adapter generated for it.
 */
package com.dorravio.android.request

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.network.ApiResponse

@JsonClass(generateAdapter = true)
class DefaultResponse(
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
) : ApiResponse
