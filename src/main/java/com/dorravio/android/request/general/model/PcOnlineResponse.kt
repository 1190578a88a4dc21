package com.dorravio.android.request.general.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * IP 地址对应的地区信息。
 */
@JsonClass(generateAdapter = true)
data class PcOnlineResponse(
    @Json(name = "ip") val _ip: String?,
    @Json(name = "pro") val _province: String?,
    @Json(name = "proCode") val _provinceCode: String?,
    @Json(name = "city") val _city: String?,
    @Json(name = "cityCode") val _cityCode: String?,
    @Json(name = "region") val _region: String?,
    @Json(name = "regionCode") val _regionCode: String?,
    @Json(name = "addr") val _addr: String?) {
    /**
     * Returns the "pro" value, or an empty string when that key was missing or null. No other
     * property here has a non-null accessor like this.
     */
    val province: String get() = _province ?: ""
}
