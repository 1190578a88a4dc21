/*
 * Request body of six optional strings, each defaulting to null and sent under the JSON key in its
 * annotation; even the bind flag is text.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BsSideBarRequestObject(
    @Json(name = "App") val app: String? = null,
    @Json(name = "TheToken") val token: String? = null,
    @Json(name = "Lang") val lang: String? = null,
    @Json(name = "Device") val device: String? = null,
    @Json(name = "Bind") val isBind: String? = null,
    @Json(name = "TempUserID") val tempUserId: String? = null
)
