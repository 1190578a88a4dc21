/*
 * Declares a closed set of menu entries as singleton objects, each carrying a numeric id, an icon
 * and label resource, and two clickability flags. Code that handles a MenuStruct can use an
 * exhaustive when over the seven objects; among them only CreateAccountMenu and LoginMenu set
 * isClickable, and none sets isGameClickable.
 */
package com.dorravio.android.talrotia.navigation.model

import androidx.annotation.DrawableRes
import androidx.annotation.Keep
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

@Keep
sealed class MenuStruct(
    val menuId: Int,
    @DrawableRes val iconRes: Int,
    @StringRes val nameRes: Int,
    val isClickable: Boolean,
    val isGameClickable: Boolean,
) {
    data object CreateAccountMenu : MenuStruct(
        menuId = 1,
        iconRes = R.drawable.menu_account,
        nameRes = R.string.com_talrotia_menu_openacc,
        isClickable = true,
        isGameClickable = false,
    )

    data object TormeTorMenu : MenuStruct(
        menuId = 2,
        iconRes = R.drawable.icon_more_transaction,
        nameRes = R.string.com_talrotia_menu_tormetor,
        isClickable = false,
        isGameClickable = false,
    )

    data object QuoteMenu : MenuStruct(
        menuId = 3,
        iconRes = R.drawable.menu_quote,
        nameRes = R.string.com_talrotia_menu_quote,
        isClickable = false,
        isGameClickable = false,
    )

    data object NewsMenu : MenuStruct(
        menuId = 4,
        iconRes = R.drawable.menu_news,
        nameRes = R.string.com_talrotia_menu_news,
        isClickable = false,
        isGameClickable = false,
    )

    data object IpoMenu : MenuStruct(
        menuId = 5,
        iconRes = R.drawable.menu_ipotrade,
        nameRes = R.string.com_talrotia_menu_ipo,
        isClickable = false,
        isGameClickable = false,
    )

    /**
     * Being data objects, entries compare by identity and print their own names, so TradeMenu ==
     * LoginMenu is false even though their ids match.
     */
    data object TradeMenu : MenuStruct(
        menuId = 6,
        iconRes = R.drawable.menu_trade,
        nameRes = R.string.com_talrotia_menu_cnapp_trade,
        isClickable = false,
        isGameClickable = false,
    )

    /**
     * Shares menuId 6 and the icon with TradeMenu but differs in label and isClickable, so menuId
     * alone cannot tell the two apart.
     */
    data object LoginMenu : MenuStruct(
        menuId = 6,
        iconRes = R.drawable.menu_trade,
        nameRes = R.string.com_talrotia_menu_cnapp_trade_login,
        isClickable = true,
        isGameClickable = false,
    )

}
