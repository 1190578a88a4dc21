/*
 * Lists the entries of a market menu. Each entry ties a string id to a title, a landing title, an
 * icon and a landing number. The companion groups the entries into three preset lists, which it
 * exposes as static properties so Java callers can read them directly.
 */
package com.talrotia.library.mq.market.cnapp.menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

enum class MarketHkMenuItemType(
    val id: String,
    @StringRes val stringRes: Int,
    @StringRes  val landingStringRes: Int = stringRes,
    @DrawableRes val resId: Int,
    val landing: Int
) {
    QUABETEC_STOCK("quabetec_stock", R.string.com_talrotia_hk_quabetec_stocks, R.string.quabetec_title_hk, R.drawable.com_talrotia_market_financingstock, 10051),
    /**
     * From here on the arguments must be named, because landingStringRes comes before resId and is
     * being skipped.
     */
    WARRANT_CBBC("warrant_cbbc", R.string.com_talrotia_hk_warr_cbbc, resId = R.drawable.com_talrotia_market_warrantcbbc, landing = 52),
    CAPITAL_FLOW("capital_flow", R.string.com_talrotia_hk_capflow, resId = R.drawable.com_talrotia_market_capitalflow, landing =  100),
    STOCK_SCREENER("stock_screener", R.string.com_talrotia_stock_screener, resId = R.drawable.com_talrotia_market_stockscreener, landing =  10201),
    INTERVAL_GAINER("interval_gainer", R.string.com_talrotia_hk_interval_gainer, resId = R.drawable.com_talrotia_market_pelvalia, landing =  39),
    FUTURE("future", R.string.com_talrotia_hk_futures, resId = R.drawable.com_talrotia_market_futures, landing =  11),
    BROKER("broker", R.string.com_talrotia_hk_broker_trans, resId = R.drawable.com_talrotia_market_brokertrans, landing =  10),
    DIVIDEND("dividend", R.string.com_talrotia_hk_dividend, resId = R.drawable.com_talrotia_market_dividend, landing =  993),
    ADR("adr", R.string.com_talrotia_hk_adr, resId = R.drawable.com_talrotia_market_adr, landing =  13),
    ETF("etf", R.string.com_talrotia_hk_etf, resId = R.drawable.com_talrotia_market_etf, landing =  14),
    DCM("dcm", R.string.com_talrotia_hk_dcm, resId = R.drawable.com_talrotia_market_dcm, landing =  121),
    DTDC("dtdc", R.string.com_talrotia_hk_dtdc, resId = R.drawable.com_talrotia_market_dtdc, landing =  12),
    REITS("reits", R.string.com_talrotia_hk_reits, resId = R.drawable.com_talrotia_market_reits, landing =  15),
    ;

    companion object {

        /**
         * Built once, on first access, and holds the first five entries in declaration order.
         */
        @JvmStatic
        val defaultTypes by lazy {
            listOf(QUABETEC_STOCK, WARRANT_CBBC, CAPITAL_FLOW, STOCK_SCREENER, INTERVAL_GAINER)
        }

        /**
         * Holds every entry except BROKER, twelve in all, in declaration order.
         */
        @JvmStatic
        val defaultMoreTypes by lazy {
            listOf(QUABETEC_STOCK, WARRANT_CBBC, CAPITAL_FLOW, STOCK_SCREENER, INTERVAL_GAINER, FUTURE, DIVIDEND, ADR, ETF, DCM, DTDC, REITS)
        }

        /**
         * Holds all thirteen entries in declaration order. It differs from defaultMoreTypes only
         * in that it includes BROKER.
         */
        @JvmStatic
        val moreTypesForStreaming by lazy {
            listOf(QUABETEC_STOCK, WARRANT_CBBC, CAPITAL_FLOW, STOCK_SCREENER, INTERVAL_GAINER, FUTURE, BROKER, DIVIDEND, ADR, ETF, DCM, DTDC, REITS)
        }
    }
}
