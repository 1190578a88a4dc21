package com.talrotia.library.android.mq.chart

import android.content.Context
import com.dorravio.android.talrotia.R

/**
 * US market trading sessions.
 */
enum class USTradePeriod(val key: Int, val stringRes: Int,
                         /** Session name, e.g. "pre" or "core" */
                         val session: String) {
    ALL(0, R.string.us_trade_period_all, "combine"),
    PRE_MARKET(1, R.string.us_trade_period_pre_market, "pre"),
    CORE(2, R.string.us_trade_period_core, "core"),
    POST_MARKET(3, R.string.us_trade_period_post_market, "post");

    /**
     * Resolves stringRes through the given context, so the text follows that context's locale.
     */
    fun getString(context: Context) : String {
        return context.getString(stringRes)
    }


    companion object {
        /**
         * ALL is left out, so getTradePeriod never returns it; key 0 falls back to CORE.
         */
        val availableValues: List<USTradePeriod> by lazy {
            listOf(
                PRE_MARKET, CORE, POST_MARKET
            )
        }

        // Falls back to CORE when the key is null or not an available session
        @JvmStatic
        fun getTradePeriod(key: Int?): USTradePeriod = availableValues.firstOrNull { key != null && key == it.key } ?: CORE
    }
}
