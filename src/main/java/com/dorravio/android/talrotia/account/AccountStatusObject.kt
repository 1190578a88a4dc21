/*
 * Holds an account status message read from JSON. Each snake_case key maps to a nullable string
 * property that defaults to null. The getters turn a missing value into an empty string, and the
 * disable flag is reduced to a Boolean, so callers never have to deal with null.
 */
package com.dorravio.android.talrotia.account

import com.squareup.moshi.Json as c_2
import com.squareup.moshi.JsonClass as d_2

/**
 * With generateAdapter set, Moshi uses AccountStatusObjectJsonAdapter for this class instead of
 * reflection.
 */
@d_2(generateAdapter = true)
data class AccountStatusObject ( /**
 * Client Account Code
 */
    @c_2(name = "client_acc_code") val _clientAccCode: String? = null,
    @c_2(name = "status") val _status: String? = null,
    @c_2(name = "banner_msg") val _bannerMsg: String? = null,
                            /**
                             * Title of Popup window.
                             */
    @c_2(name = "popup_header") val _popupHeader: String? = null,
    @c_2(name = "popup_msg") val _popupMsg: String? = null,
                            /**
                             * It will be disabled if this value is “Y”.
                             */
    @c_2(name = "disable_known_button") val _disableKnownButton: String? = null,                       /**
                             * URL on the popup window.
                             */
                            @c_2(name = "url") val _url: String? = null) {

    fun getBannerMsg(): String {
        return _bannerMsg ?: ""
    }

    fun getPopupHeader(): String {
        return _popupHeader ?: ""
    }

    fun getPopupMsg(): String {
        return _popupMsg ?: ""
    }

    fun getUrl(): String {
        return _url ?: ""
    }

    fun isDisableKnownButton(): Boolean {
        // True only for "Y" in either case, such as "y". Null, empty or any other text gives
        // false.
        return _disableKnownButton != null && _disableKnownButton.isNotEmpty() && _disableKnownButton.equals("Y", true)
    }
}
