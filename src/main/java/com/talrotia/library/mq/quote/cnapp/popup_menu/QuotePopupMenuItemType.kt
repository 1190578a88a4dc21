/*
 * Fixes the entries of the quote screen's top popup menu. Each entry holds a string id, a label
 * string resource and two icon drawables, one per theme. The drawable fields are private, so
 * getDrawableRes is the only way to read them, and it picks one by a dark flag. SHARE, PRICE_ALERT
 * and WARRANT_CBBC share names with bottom-bar entries, but their ids use a "top_" prefix, so the
 * two enums cannot be matched by id.
 */
package com.talrotia.library.mq.quote.cnapp.popup_menu

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

/**
 * The third argument fills lightDrawableRes and the fourth fills darkDrawableRes. Swapping them in
 * an entry swaps its theme icons.
 */
enum class QuotePopupMenuItemType(
    val id: String,
    @StringRes val stringRes: Int,
    @DrawableRes private val lightDrawableRes: Int,
    @DrawableRes private val darkDrawableRes: Int
) {

    SH_HK("top_sh_hk", R.string.com_talrotia_bottom_menu_shhk, R.drawable.com_talrotia_quote_more_classic_shhk, R.drawable.com_talrotia_quote_more_shhk),
    SZ_HK("top_sz_hk", R.string.com_talrotia_bottom_menu_szhk, R.drawable.com_talrotia_quote_more_classic_szhk, R.drawable.com_talrotia_quote_more_szhk),
    SHARE("top_share", R.string.com_talrotia_bottom_menu_share, R.drawable.com_talrotia_quote_more_classic_share, R.drawable.com_talrotia_quote_more_share),
    ADD_TO_WATCHLIST("top_add", R.string.com_talrotia_bottom_menu_add, R.drawable.com_talrotia_quote_more_classic_add, R.drawable.com_talrotia_quote_more_add),
    REMOVE_FROM_WATCHLIST("top_remove", R.string.com_talrotia_bottom_menu_remove, R.drawable.com_talrotia_quote_more_classic_remove, R.drawable.com_talrotia_quote_more_remove),
    PRICE_ALERT("top_price_alert", R.string.com_talrotia_bottom_menu_alert, R.drawable.com_talrotia_quote_more_classic_alert, R.drawable.com_talrotia_quote_more_alert),
    BROKER("top_broker", R.string.com_talrotia_menu_broker_trans, R.drawable.com_talrotia_quote_more_classic_broker, R.drawable.com_talrotia_quote_more_broker),
    QUABETEC("top_quabetec", R.string.com_talrotia_bottom_menu_quabetec, R.drawable.com_talrotia_quote_more_classic_financingstock, R.drawable.com_talrotia_quote_more_financingstock),
    CAPITAL_FLOW("top_capital_flow", R.string.com_talrotia_bottom_menu_capflow, R.drawable.com_talrotia_quote_more_classic_capitalflow, R.drawable.com_talrotia_quote_more_capitalflow),
    WARRANT_CBBC("top_warrant_cbbc", R.string.com_talrotia_bottom_menu_warcbbc, R.drawable.com_talrotia_quote_more_classic_warrants, R.drawable.com_talrotia_quote_more_warrants),
    CBBC_DISTRIBUTION("top_cbbc_distribution", R.string.com_talrotia_bottom_menu_cbbcs, R.drawable.com_talrotia_quote_more_classic_cbbcs, R.drawable.com_talrotia_quote_more_cbbcs);

    /**
     * With no argument it returns the light icon. For example, SHARE.getDrawableRes(true) returns
     * the fourth constructor argument of SHARE.
     */
    @DrawableRes
    fun getDrawableRes(isDark: Boolean = false): Int {
        return if (isDark) darkDrawableRes else lightDrawableRes
    }
}
