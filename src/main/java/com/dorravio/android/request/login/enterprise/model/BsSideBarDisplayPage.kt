/*
 * Lists the pages a side bar can target, each with a short code; map matches codes ignoring case,
 * so STKHK yields QUOTE_STOCK_HK, and it gives null for null or unknown input.
 */
package com.dorravio.android.request.login.enterprise.model

enum class BsSideBarDisplayPage(val code: String) {

    QUOTE_STOCK_HK("stkhk"),
    QUOTE_STOCK_US("stkus"),
    QUOTE_STOCK_SH("stksha"),
    QUOTE_STOCK_PREIPO("stkpreipo"),
    IPO_EIPO_APPLY("ipoappl"),
    IPO_PREIPO("preipoquot"),
    QUOTE_MARKET_HK("mkthk");

    companion object {

        fun map(value: String?): BsSideBarDisplayPage? = entries.find { it.code.equals(value, true) }
    }
}
