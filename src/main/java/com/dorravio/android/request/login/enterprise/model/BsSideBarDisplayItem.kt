/*
 * Holds one side bar item read from JSON under short keys, with getters that smooth over the raw
 * nullable fields. Because of @JsonClass, Moshi uses BsSideBarDisplayItemJsonAdapter for this
 * class, and any parameters missing from the JSON take the defaults declared here.
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BsSideBarDisplayItem(
    @Json(name = "img") val _img: String? = null,
    @Json(name = "dispStatus") val displayStatus: BsSideBarDisplayStatus = BsSideBarDisplayStatus.Default,
    @Json(name = "initAct") val _initialAction: String? = null,
    @Json(name = "act") val action: BsSideBarDisplayAction? = null,
    @Json(name = "actDtl") val _actionDetail: String? = null,
    @Json(name = "actDlgHeader") val _dialogHeaderText: String? = null,
    @Json(name = "actDlgType") val dialogType: BsSideBarDisplayDialogType = BsSideBarDisplayDialogType.DEFAULT,
    @Json(name = "actDlgBtnTxt") val _dialogCustomButtonText: String? = null,
    @Json(name = "actDlgBtnUrl") val _dialogCustomButtonUrl: String? = null
) {

    val img get() = _img

    val dialogHeaderText get() = _dialogHeaderText

    /**
     * These three getters turn a missing value into an empty string, while img and
     * dialogHeaderText stay nullable.
     */
    val actionDetail: String get() = _actionDetail ?: ""

    val dialogCustomButtonText: String get() = _dialogCustomButtonText ?: ""

    val dialogCustomButtonUrl: String get() = _dialogCustomButtonUrl ?: ""

    /**
     * True only for the exact, case-sensitive value max; null or any other value gives false.
     */
    val needExpand: Boolean get() = _initialAction == "max"
}
