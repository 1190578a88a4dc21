/*
 * Defines a closed set of menu entries, each giving a string resource for its title, a string
 * resource for its landing title, a drawable resource for its icon and a disabled flag. The
 * companion object builds fixed, ordered lists of these entries for the trade, charge, stock, cash
 * and account groups and for the main menu. A caller passes one isGameServer flag, and that value
 * becomes isDisabled on every item in the returned list. Some entry types appear in more than one
 * list, so the main menu reuses cash, stock, charge and trade items beside two entries that only
 * it uses.
 */
package app.trade.popup

import androidx.annotation.DrawableRes
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R

/**
 * Sealed, so every implementation is one of the data classes nested below, and a when over
 * MenuItem2 can be exhaustive without an else branch.
 */
sealed interface MenuItem2 {

    @get:StringRes val titleRes: Int
    /**
     * Equals titleRes in every entry except MenuEDDA and MenuAccountOnlineQuoteRegistration, which
     * each give a separate string.
     */
    @get:StringRes val landingTitleRes: Int
    /**
     * Not unique across entries: MenuStockHistory and MenuStockOptChange share one icon, and
     * MenuAccountOverview and MenuMainAccountOverview share another.
     */
    @get:DrawableRes val drawableRes: Int

    /**
     * The only constructor value of every entry, so it alone decides data-class equality; the
     * resource ids are fixed per type.
     */
    val isDisabled: Boolean

    // Every item in a list is disabled when running against the game server.
    companion object MenuProvider {

        /**
         * Builds new instances on each call, in this order: place order, history, margin, eIPO,
         * eIPO history, fragmented stock, win/loss, seven items in all.
         */
        @JvmStatic
        fun getSubTradeMenus(isGameServer: Boolean): List<MenuItem2> = listOf(
            MenuPlaceOrder(isGameServer),
            MenuHistory(isGameServer),
            MenuMargin(isGameServer),
            MenuEIPO(isGameServer),
            MenuEIPOHistory(isGameServer),
            MenuFragmentedStock(isGameServer),
            MenuWinLoss(isGameServer),
        )

        /**
         * Five items; MenuStatement and MenuReward are also reused in the main menu.
         */
        @JvmStatic
        fun getSubChargeMenus(isGameServer: Boolean): List<MenuItem2> = listOf(
            MenuPromotion(isGameServer),
            MenuCommissionCharges(isGameServer),
            MenuCommissionCalculation(isGameServer),
            MenuStatement(isGameServer),
            MenuReward(isGameServer),
        )

        /**
         * Four items; MenuStockIn is also reused in the main menu.
         */
        @JvmStatic
        fun getSubStockMenus(isGameServer: Boolean): List<MenuItem2> = listOf(
            MenuStockIn(isGameServer),
            MenuStockOut(isGameServer),
            MenuStockHistory(isGameServer),
            MenuStockOptChange(isGameServer),
        )

        /**
         * Five items; the first four are repeated, in the same order, at the start of the main
         * menu.
         */
        @JvmStatic
        fun getSubCashMenus(isGameServer: Boolean): List<MenuItem2> = listOf(
            MenuDeposit(isGameServer),
            MenuEDDA(isGameServer),
            MenuWithdrawal(isGameServer),
            MenuTransfer(isGameServer),
            MenuCashHistory(isGameServer),
        )

        /**
         * Five items; the main menu does not use MenuAccountOverview from this group, but
         * MenuMainAccountOverview.
         */
        @JvmStatic
        fun getSubAccountMenus(isGameServer: Boolean): List<MenuItem2> = listOf(
            MenuAccountOverview(isGameServer),
            MenuAccountOpen(isGameServer),
            MenuAccountEdit(isGameServer),
            MenuAccountDividend(isGameServer),
            MenuAccountOnlineQuoteRegistration(isGameServer),
        )

        /**
         * Ten items, ending with MenuAll; only MenuMainAccountOverview and MenuAll are not in any
         * sub-menu list.
         */
        @JvmStatic
        fun getMainMenus(isGameServer: Boolean): List<MenuItem2> {
            // With isGameServer true, all ten entries come back disabled, MenuAll included.
            return listOf(
                MenuDeposit(isGameServer),
                MenuEDDA(isGameServer),
                MenuWithdrawal(isGameServer),
                MenuTransfer(isGameServer),
                MenuMainAccountOverview(isGameServer),
                MenuStockIn(isGameServer),
                MenuReward(isGameServer),
                MenuStatement(isGameServer),
                MenuWinLoss(isGameServer),
                MenuAll(isGameServer),
            )
        }
    }

    /**
     * As a data class, equals, hashCode, toString and copy use only isDisabled; the three resource
     * properties are body fields, so MenuPlaceOrder(false) equals another MenuPlaceOrder(false)
     * but never a MenuHistory(false).
     */
    data class MenuPlaceOrder(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.com_talrotia_trade_place_order
        /**
         * Relies on titleRes being declared first: initializers run top to bottom, and if the two
         * lines were swapped this would read the backing field before it is set and store 0.
         */
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_trade
    }

    data class MenuHistory(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.com_talrotia_trade_history_record
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_traderecord
    }

    data class MenuMargin(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_quabetec
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_financingstock
    }

    data class MenuEIPO(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_eIPO
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_ipo
    }

    data class MenuEIPOHistory(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_order_eIPO_Hist
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_ipohistory
    }

    data class MenuFragmentedStock(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_fragmented_stock
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.fragmented_stock
    }

    data class MenuWinLoss(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_winloss
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_winloss
    }


    /**
     * First of the charge-group entries, the ones returned by getSubChargeMenus.
     */
    data class MenuPromotion(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_promotion
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.discount_charge
    }

    data class MenuCommissionCharges(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_othercommission
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_commissioncharges
    }

    data class MenuCommissionCalculation(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_comm_cal
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_commisioncalc
    }

    data class MenuStatement(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_statement
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_statement
    }

    data class MenuReward(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_reward
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.ic_bs_reward
    }

    /**
     * First of the stock-group entries; only this one is also in the main menu.
     */
    data class MenuStockIn(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_order_Stock_In
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_isiin
    }

    data class MenuStockOut(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_order_Stock_Out
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_isiout
    }

    data class MenuStockHistory(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_order_Stock_History
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_stockrecord
    }

    data class MenuStockOptChange(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_order_Stock_Opt_change
        override val landingTitleRes: Int = titleRes
        /**
         * Uses the same drawable as MenuStockHistory, so on screen the two items differ only by
         * their title text.
         */
        override val drawableRes: Int = R.drawable.portfolio_stockrecord
    }


    /**
     * First of the cash-group entries; deposit, EDDA, withdrawal and transfer are listed in this
     * order in both the cash list and the main list.
     */
    data class MenuDeposit(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.cash_in
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.menu_depositmoney
    }

    data class MenuEDDA(override val isDisabled: Boolean) : MenuItem2 {
        /**
         * Short title for the menu tile, while landingTitleRes on the next line gives a different
         * string for the landing screen.
         */
        override val titleRes: Int = R.string.edda_title_short
        /**
         * Set directly rather than copied from titleRes, so MenuEDDA is one of the two entries
         * whose titles differ.
         */
        override val landingTitleRes: Int = R.string.edda_title_in
        override val drawableRes: Int = R.drawable.edda_transfer
    }

    data class MenuWithdrawal(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_withdraw
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_withdrawmoney
    }

    data class MenuTransfer(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.transfer
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.transfer
    }

    data class MenuCashHistory(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_cash_hist
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_moneyhistory
    }

    /**
     * First of the account-group entries; its icon is reused by MenuMainAccountOverview with a
     * different title.
     */
    data class MenuAccountOverview(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_account_overview
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.icon_more_bsacc
    }

    data class MenuAccountOpen(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_account_open
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.icon_openacc
    }

    data class MenuAccountEdit(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_account_edit
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_accedit
    }

    data class MenuAccountDividend(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_account_dividend
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_dividend
    }

    data class MenuAccountOnlineQuoteRegistration(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_account_online_quote_registration
        /**
         * The second entry whose landing title differs from its menu title.
         */
        override val landingTitleRes: Int = R.string.trade_portfolio_account_online_quote_registration_full
        override val drawableRes: Int = R.drawable.ic_portfolio_online_quote_registration
    }

    /* main menus */
    data class MenuMainAccountOverview(override val isDisabled: Boolean) : MenuItem2 {
        /**
         * Shares the icon of MenuAccountOverview but has its own title string; it is a separate
         * type, so it never equals a MenuAccountOverview.
         */
        override val titleRes: Int = R.string.trade_portfolio_openacc
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.icon_more_bsacc
    }

    /**
     * Built only by getMainMenus, where it is the last of the ten entries.
     */
    data class MenuAll(override val isDisabled: Boolean) : MenuItem2 {
        override val titleRes: Int = R.string.trade_portfolio_all
        override val landingTitleRes: Int = titleRes
        override val drawableRes: Int = R.drawable.portfolio_all
    }
}
