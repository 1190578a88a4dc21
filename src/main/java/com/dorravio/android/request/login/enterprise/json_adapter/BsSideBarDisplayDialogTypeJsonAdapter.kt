package com.dorravio.android.request.login.enterprise.json_adapter

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayDialogType
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps the enum class to and from its JSON value
 *
 * */
class BsSideBarDisplayDialogTypeJsonAdapter {
    /**
     * Decoding
     *
     * */
    @FromJson
    fun pageFromJson(value: Int): BsSideBarDisplayDialogType =
        BsSideBarDisplayDialogType.map(value)

    /**
     * Encoding
     *
     * */
    @ToJson
    fun pageToJson(type: BsSideBarDisplayDialogType): Int =
        type.ordinal
}
