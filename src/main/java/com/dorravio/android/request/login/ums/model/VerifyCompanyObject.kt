/*
 * Holds a response that carries the shared ApiResponse fields plus nullable web, status, mobile
 * and company strings, filled from JSON keys named by the @Json annotations. status and mobile
 * turn null into an empty string, and isTerminated is derived from those two.
 */
package com.dorravio.android.request.login.ums.model

import app.network.ApiResponse
import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class VerifyCompanyObject (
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

        @Json(name = "web")
        val _web: String?,

        @Json(name = "status")
        val _status: String?,

        @Json(name = "mobile")
        val _mobile: String?,

        @Json(name = "company")
        val _company: String?


): ApiResponse {
        val status
        get() = _status.orEmpty()

        val mobile
        get() = _mobile.orEmpty()


        /**
         * True when either status or mobile equals "T" in any case. For example, status "t" with
         * mobile null gives true, while both null gives false.
         */
        val isTerminated : Boolean
        get() = status.equals("T", ignoreCase = true) ||
                        mobile.equals("T", ignoreCase = true)
}
