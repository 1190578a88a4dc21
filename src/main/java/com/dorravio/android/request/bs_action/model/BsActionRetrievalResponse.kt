/*
 * Carries the same six nullable status fields as the approval reply, plus an optional list of
 * pending actions, all defaulting to null.
 */
package com.dorravio.android.request.bs_action.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass
import app.network.ApiResponse

@JsonClass(generateAdapter = true)
data class BsActionRetrievalResponse(
    @Json(name = "returnCode") override val _returnCode: String? = null,
    @Json(name = "returnMessage") override val _returnMessage: String? = null,
    @Json(name = "errorCode") override val _errorCode: String? = null,
    @Json(name = "errorMessage") override val _errorMessage: String? = null,
    @Json(name = "statusCode") override val _statusCode: String? = null,
    @Json(name = "displayMessage") override val _displayMessage: String? = null,
    @Json(name = "actionList") val _actionList: List<BsPendingAction>? = null
) : ApiResponse {
  /**
   * Returns an empty list when actionList was missing or JSON null, so callers never need a null
   * check.
   */
  fun getActionList(): List<BsPendingAction> {
    return _actionList ?: emptyList()
  }
}
