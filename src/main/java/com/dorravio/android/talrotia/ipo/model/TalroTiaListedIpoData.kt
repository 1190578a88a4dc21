package com.dorravio.android.talrotia.ipo.model

import com.squareup.moshi.Json
import com.squareup.moshi.JsonClass

/**
 * Listed Ipo data class
 */

@JsonClass(generateAdapter = true)
data class TalroTiaListedIpoData(
    @Json(name = "code")
    val _code: String? = null,
    @Json(name = "namechi")
    val _nameTc: String? = null,
    @Json(name = "nameeng")
    val _nameEng: String? = null,
    @Json(name = "ipotype")
    val _ipoType: String? = null,
    @Json(name = "listmethod")
    val _listMethod: String? = null,
    @Json(name = "nominal")
    val _nominal: String? = null,
    @Json(name = "1mhigh")
    val _monthHigh: String? = null,
    @Json(name = "1mlow")
    val _monthLow: String? = null,
    @Json(name = "52wkhigh")
    val _week52High: String? = null,
    @Json(name = "52wklow")
    val _week52Low: String? = null,
    @Json(name = "eventremindar")
    val _eventReminder: String? = null,
    @Json(name = "suspend")
    val _suspend: String? = null,
    @Json(name = "industry")
    val _industry: String? = null,
    @Json(name = "listdate")
    val _listDate: String? = null,
    @Json(name = "listprice")
    val _listPrice: String? = null,
    @Json(name = "change")
    val _change: String? = null,
    @Json(name = "changepct")
    val _changePercent: String? = null,
    @Json(name = "high")
    val _high: String? = null,
    @Json(name = "low")
    val _low: String? = null,
    @Json(name = "offerprice")
    val _offerPrice: String? = null,
    @Json(name = "accchg")
    val _accChg: String? = null,
    @Json(name = "openlistdate")
    val _openListDate: String? = null,
    @Json(name = "oversubscribtionrate")
    val _overSubscriptionRate: String? = null,
    @Json(name = "onelotsuccessrate")
    val _oneLotSuccessRate: String? = null,
    @Json(name = "appstart")
    val _applicationStart: String? = null,
    @Json(name = "append")
    val _applicationEnd: String? = null,
    @Json(name = "resdate")
    val _resDate: String? = null,
    @Json(name = "guaranteeonelotsize")
    val _guaranteeOneLotSize: String? = null,
    @Json(name = "liststatus")
    val _listStatus: String? = null,
    @Json(name = "lockUpPeriod")
    val _lockUpPeriod: String? = null,
    @Json(name = "listingCurrency")
    val _listingCurrency: String? = null,
    @Json(name = "tradeCurrency")
    val _tradeCurrency: String? = null,
    @Json(name = "subscriptionfee")
    val _subscriptionFee: MutableMap<String, String>? = null,
    @Json(name = "relatednews")
    val _relatedNews: List<Map<String, String>>? = null,
) {
    // These getters turn a missing JSON field into "", so callers never see null. An empty string
    // therefore means absent, and it cannot be told apart from a value the server sent as "".
    val code: String
        get() {
            return _code ?: ""
        }

    val listDate: String
        get() {
            return _listDate ?: ""
        }

    val listPrice: String
        get() {
            return _listPrice ?: ""
        }

    val listingCurrency: String
        get() {
            return _listingCurrency ?: ""
        }

    val tradeCurrency: String
        get() {
            return _tradeCurrency ?: ""
        }

    // Custom calculation needs both currencies present and equal, ignoring case. For example,
    // "HKD" and "hkd" give true, while "HKD" and "USD" give false. If either currency is missing
    // or empty, the result is false.
    fun isCustomCalculationAvailable(): Boolean {
        if (listingCurrency.isEmpty()) {
            return false
        }
        if (tradeCurrency.isEmpty()) {
            return false
        }
        if (!listingCurrency.equals(tradeCurrency, true)) {
            return false
        }
        return true
    }
}
