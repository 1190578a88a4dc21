/*
 * Describes one entry of actionList, with nullable raw fields behind non-null accessors that
 * return an empty string when a value is absent.
 */
package com.dorravio.android.request.bs_action.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import com.dorravio.android.request.urlDecode

@JsonClass(generateAdapter = true)
data class BsPendingAction(
    @Json(name = "actionType") val _actionType: String? = null,
    @Json(name = "actionId") val _actionId: String? = null,
    @Json(name = "actionMessage") val _actionMessage: String? = null
) {
  val actionType: String
    get() = _actionType ?: ""

  val actionId: String
    get() = _actionId ?: ""

  /**
   * The raw message goes through urlDecode before it is returned; a null message returns ""
   * without decoding.
   */
  val actionMessage: String
    get() = _actionMessage?.urlDecode() ?: ""
}
