/*
 * Fixes the set of bottom-bar entries on the quote screen. Each entry pairs a string id with a
 * label string resource and an icon drawable resource.
 */
package com.talrotia.library.mq.quote.cnapp.bottom_bar

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

/**
 * Declaration order sets each entry's ordinal and the order returned by values().
 */
enum class QuoteBottomBarItemType(val id: String, @StringRes val stringRes: Int, @DrawableRes val drawableRes: Int) {
    TRADE("bottom_trade", R.string.com_talrotia_trade_place_order, R.drawable.com_talrotia_quote_shortcut_trade),
    WARRANT_CBBC("bottom_warrant", R.string.com_talrotia_bottom_menu_warcbbc, R.drawable.com_talrotia_quote_shortcut_warrant),
    PRICE_ALERT("bottom_price_alert", R.string.com_talrotia_bottom_menu_alert_short, R.drawable.com_talrotia_quote_shortcut_alert),
    SHARE("bottom_share", R.string.com_talrotia_bottom_menu_share, R.drawable.com_talrotia_quote_shortcut_share),
    MORE("bottom_more", R.string.com_talrotia_bottom_menu_alert_more, R.drawable.com_talrotia_quote_shortcut_more)
}
