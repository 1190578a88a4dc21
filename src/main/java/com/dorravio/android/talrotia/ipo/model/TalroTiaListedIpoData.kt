/*
 * Holds one listed IPO record that Moshi's generated adapter parses from JSON. Each service key,
 * such as "1mhigh" or "append", maps to an optional underscore-prefixed property that stays null
 * when the key is absent. A few properties have non-null accessors that return an empty string
 * instead of null. isCustomCalculationAvailable builds on the two currency accessors to check that
 * the listing currency and the trading currency match.
 */
package com.dorravio.android.talrotia.ipo.model

import com.squareup.moshi.Json as JsonField
import com.squareup.moshi.JsonClass as JsonModel

/**
 * Listed Ipo data class
 */

@JsonModel(generateAdapter = true)
data class TalroTiaListedIpoData(
    @JsonField(name = "code")
    val _code: String? = null,
    @JsonField(name = "namechi")
    val _nameTc: String? = null,
    @JsonField(name = "nameeng")
    val _nameEng: String? = null,
    @JsonField(name = "ipotype")
    val _ipoType: String? = null,
    @JsonField(name = "listmethod")
    val _listMethod: String? = null,
    @JsonField(name = "nominal")
    val _nominal: String? = null,
    @JsonField(name = "1mhigh")
    val _monthHigh: String? = null,
    @JsonField(name = "1mlow")
    val _monthLow: String? = null,
    @JsonField(name = "52wkhigh")
    val _week52High: String? = null,
    @JsonField(name = "52wklow")
    val _week52Low: String? = null,
    @JsonField(name = "eventremindar")
    val _eventReminder: String? = null,
    @JsonField(name = "suspend")
    val _suspend: String? = null,
    @JsonField(name = "industry")
    val _industry: String? = null,
    @JsonField(name = "listdate")
    val _listDate: String? = null,
    @JsonField(name = "listprice")
    val _listPrice: String? = null,
    @JsonField(name = "change")
    val _change: String? = null,
    @JsonField(name = "changepct")
    val _changePercent: String? = null,
    @JsonField(name = "high")
    val _high: String? = null,
    @JsonField(name = "low")
    val _low: String? = null,
    @JsonField(name = "offerprice")
    val _offerPrice: String? = null,
    @JsonField(name = "accchg")
    val _accChg: String? = null,
    @JsonField(name = "openlistdate")
    val _openListDate: String? = null,
    @JsonField(name = "oversubscribtionrate")
    val _overSubscriptionRate: String? = null,
    @JsonField(name = "onelotsuccessrate")
    val _oneLotSuccessRate: String? = null,
    @JsonField(name = "appstart")
    val _applicationStart: String? = null,
    @JsonField(name = "append")
    val _applicationEnd: String? = null,
    @JsonField(name = "resdate")
    val _resDate: String? = null,
    @JsonField(name = "guaranteeonelotsize")
    val _guaranteeOneLotSize: String? = null,
    @JsonField(name = "liststatus")
    val _listStatus: String? = null,
    @JsonField(name = "lockUpPeriod")
    val _lockUpPeriod: String? = null,
    @JsonField(name = "listingCurrency")
    val _listingCurrency: String? = null,
    @JsonField(name = "tradeCurrency")
    val _tradeCurrency: String? = null,
    @JsonField(name = "subscriptionfee")
    val _subscriptionFee: Map<String, String>? = null,
    @JsonField(name = "relatednews")
    val _relatedNews: List<Map<String, String>>? = null,
) {
    // Both a missing key and an explicit JSON null come out as an empty string, so callers need no
    // null checks.
    val code: String
        get() {
            return _code ?: ""
        }

    // The value is returned as the raw service string, with no date parsing or format check.
    val listDate: String
        get() {
            return _listDate ?: ""
        }

    // The price stays a string; no number conversion happens here.
    val listPrice: String
        get() {
            return _listPrice ?: ""
        }

    // This accessor and tradeCurrency below feed isCustomCalculationAvailable, where the empty
    // string means the currency is absent.
    val listingCurrency: String
        get() {
            return _listingCurrency ?: ""
        }

    val tradeCurrency: String
        get() {
            return _tradeCurrency ?: ""
        }

    // Returns true only when both currencies are present and equal ignoring case. For example,
    // "HKD" with "hkd" gives true, "HKD" with "USD" gives false, and a null listing currency gives
    // false.
    fun isCustomCalculationAvailable(): Boolean {
        if (listingCurrency.isEmpty()) {
            return false
        }
        if (tradeCurrency.isEmpty()) {
            return false
        }
        // The second argument turns on case-insensitive comparison.
        if (!listingCurrency.equals(tradeCurrency, true)) {
            return false
        }
        return true
    }
}
