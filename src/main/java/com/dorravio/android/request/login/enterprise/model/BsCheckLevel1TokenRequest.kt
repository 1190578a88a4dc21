/*
 * Holds the six strings sent to the Level 1 token check; each is written under the key in its
 * @Json annotation, and none may be null.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BsCheckLevel1TokenRequest(
    @Json(name = "App")
    val app: String,

    @Json(name = "TheToken")
    val token: String,

    @Json(name = "Lang")
    val lang: String,

    @Json(name = "Device")
    val device: String,

    @Json(name = "TempUserID")
    val tempUserId: String,

    @Json(name = "TempUUID")
    val tempUuid: String
)
