package com.dorravio.android.request.login.enterprise.json_adapter

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayAction
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps the enum class to and from its JSON code
 *
 * */
class BsSideBarDisplayActionJsonAdapter {
    /**
     * Decoding
     *
     * */
    @FromJson
    fun pageFromJson(value: String): BsSideBarDisplayAction? =
        BsSideBarDisplayAction.map(value)

    /**
     * Encoding
     *
     * */
    @ToJson
    fun pageToJson(action: BsSideBarDisplayAction): String =
        action.code
}
