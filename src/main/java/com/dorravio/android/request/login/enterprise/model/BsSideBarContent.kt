/*
 * Holds one side bar layout decoded from JSON, and its raw nullable fields are read through
 * getters. A missing item list becomes empty, and a missing alignment counts as true, since null
 * never equals "R".
 */
package com.dorravio.android.request.login.enterprise.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

@JsonClass(generateAdapter = true)
data class BsSideBarContent(
    @Json(name = "dispPage")
    val displayPage: BsSideBarDisplayPage?,

    @Json(name = "cnt")
    val _iconCount: Int?,

    /**
     * Left and right alignment
     *
     * */
    @Json(name = "hAlign")
    val _horizontalAlign: String?,

    @Json(name = "vMarginPct")
    val _verticalBias: Int? = null,

    /**
     * Side Bar Item Info List
     *
     * */
    @Json(name = "dispItm")
    val _displayItems: List<BsSideBarDisplayItem>?
) {
    val displayItems: List<BsSideBarDisplayItem>
        get() = _displayItems.orEmpty()

    // True unless the alignment is "R" (case-insensitive)
    val horizontalAlign: Boolean
        get() = !_horizontalAlign.equals("R", true)

    /**
     * Passes the raw value through unchanged, so an absent value stays null.
     */
    val verticalBias: Int?
        get() = _verticalBias
}
