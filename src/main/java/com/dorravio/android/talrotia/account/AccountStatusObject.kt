package com.dorravio.android.talrotia.account

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * All fields are optional, default to null, and are read and written by
 * AccountStatusObjectJsonAdapter.
 */
@JsonClass(generateAdapter = true)
data class AccountStatusObject ( /**
 * Client Account Code
 */
    @Json(name = "client_acc_code") val _clientAccCode: String? = null,
    @Json(name = "status") val _status: String? = null,
    @Json(name = "banner_msg") val _bannerMsg: String? = null,
                            /**
                             * Title of Popup window.
                             */
    @Json(name = "popup_header") val _popupHeader: String? = null,
    @Json(name = "popup_msg") val _popupMsg: String? = null,
                            /**
                             * It will be disabled if this value is “Y”.
                             */
    @Json(name = "disable_known_button") val _disableKnownButton: String? = null,                       /**
                             * URL on the popup window.
                             */
                            @Json(name = "url") val _url: String? = null) {

    /**
     * These getters turn a missing value into an empty string.
     */
    val bannerMsg: String
        get() = _bannerMsg ?: ""

    val popupHeader: String
        get() = _popupHeader ?: ""

    val popupMsg: String
        get() = _popupMsg ?: ""

    val url: String
        get() = _url ?: ""

    /**
     * True only for "Y" in any letter case; null or empty gives false.
     */
    val isDisableKnownButton: Boolean
        get() = _disableKnownButton != null && _disableKnownButton.isNotEmpty() && _disableKnownButton.equals("Y", true)
}
