/*
 * Wraps a status string and content list; accessors replace a missing list with an empty one and
 * test status against "success" ignoring case.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BsSideBarObject(
    @Json(name = "status")
    val _success: String? = null,
    @Json(name = "content")
    val _content: List<BsSideBarContent>?
){
    val content: List<BsSideBarContent>
        get() = _content ?: emptyList()
    val success: Boolean
        get() = _success.equals("success", true)
}
