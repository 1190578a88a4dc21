package com.dorravio.android.request.login.enterprise.json_adapter

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps the enum class to and from its JSON code
 *
 * */
class BsSideBarDisplayPageJsonAdapter {
    /**
     * Decoding
     *
     * */
    @FromJson
    fun pageFromJson(value: String): BsSideBarDisplayPage? =
        BsSideBarDisplayPage.map(value)

    /**
     * Encoding
     *
     * */
    @ToJson
    fun pageToJson(page: BsSideBarDisplayPage): String =
        page.code
}
