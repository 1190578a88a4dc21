package com.dorravio.android.request.bs_data.bond.model

import com.squareup.moshi.JsonClass

/**
 * 债券标准本金信息
 */
@JsonClass(generateAdapter = true)
data class BsBondNominalData(
    val exchangeCode: String? = null,
    val productCode: String? = null,
    val defaultNominal: String? = null)
