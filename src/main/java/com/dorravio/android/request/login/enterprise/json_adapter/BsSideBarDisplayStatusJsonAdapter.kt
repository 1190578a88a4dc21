package com.dorravio.android.request.login.enterprise.json_adapter

import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayStatus
import com.squareup.moshi.FromJson
import com.squareup.moshi.ToJson

/**
 * Maps the enum class to and from its JSON value
 *
 * */
class BsSideBarDisplayStatusJsonAdapter {
    /**
     * Decoding
     *
     * */
    @FromJson
    fun statusFromJson(value: Int): BsSideBarDisplayStatus =
        BsSideBarDisplayStatus.map(value)

    /**
     * Encoding
     *
     * */
    @ToJson
    fun statusToJson(status: BsSideBarDisplayStatus): Int =
        status.ordinal
}
