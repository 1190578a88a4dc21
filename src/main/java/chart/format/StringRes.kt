package chart.format

import com.dorravio.android.talrotia.R

/**
 * String ids of the US trading-session names (USTradePeriod).
 */
object StringRes {
    val us_trade_period_all = R.string.us_trade_period_all
    val us_trade_period_pre_market = R.string.us_trade_period_pre_market
    val us_trade_period_core = R.string.us_trade_period_core
    val us_trade_period_post_market = R.string.us_trade_period_post_market
}
