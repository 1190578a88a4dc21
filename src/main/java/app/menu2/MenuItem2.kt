/*
 * Defines a closed set of menu entries, each pairing a title string resource, a landing-screen
 * title string resource and an icon drawable with a disabled flag. The companion object builds a
 * fresh ordered list for the main menu and for each sub-menu. Each builder passes its single
 * boolean straight into every item's isDisabled, so one call gives items that all share the same
 * flag. Several entry types appear in more than one list. Because the items are data classes keyed
 * only on that flag, the same entry from two lists compares equal.
 */
package app.menu2

import com.dorravio.android.talrotia.R

/**
 * Being sealed, every implementation is one of the nested data classes, so a `when` over a
 * MenuItem2 can be exhaustive without an else branch.
 */
sealed interface MenuItem2 {
    val titleRes: Int
    /**
     * Most items reuse titleRes here; only MenuAccountOnlineQuoteRegistration and MenuEDDA supply
     * a separate landing string.
     */
    val landingTitleRes: Int
    /**
     * Icons are not unique per type: MenuAccountOverview and MenuMainAccountOverview share one
     * drawable, as do MenuStockHistory and MenuStockOptChange.
     */
    val drawableRes: Int
    /**
     * This is the only constructor parameter of every item, so generated equals, hashCode,
     * toString and copy see only this flag. For example, MenuDeposit(true) == MenuDeposit(true) is
     * true, while MenuDeposit(true) != MenuDeposit(false).
     */
    val isDisabled: Boolean

    // Menu groups; every item is built disabled when running against the game server.
    companion object MenuCatalog {
         /**
          * Returns 10 items. The first four (Deposit, EDDA, Withdrawal, Transfer) match the start
          * of getSubCashMenus, and Reward, Statement, StockIn and WinLoss also appear in
          * sub-lists. MenuMainAccountOverview and MenuAll appear only here. With the same flag,
          * getMainMenus(x)[0] equals getSubCashMenus(x)[0].
          */
         fun getMainMenus(isGameServer: Boolean): List<MenuItem2> = listOf(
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
        /**
         * Returns 5 items. MenuAccountOverview here is a different type from
         * MenuMainAccountOverview in the main list, so they never compare equal even though they
         * share an icon.
         */
        fun getSubAccountMenus(isGameServer: Boolean): List<MenuItem2> {
            return listOf(
                MenuAccountOverview(isGameServer),
                MenuAccountOpen(isGameServer),
                MenuAccountEdit(isGameServer),
                MenuAccountDividend(isGameServer),
                MenuAccountOnlineQuoteRegistration(isGameServer)
            )
        }
        /**
         * Returns 5 items: the four cash entries in the same order as the main list, followed by
         * MenuCashHistory, which no other list contains.
         */
        fun getSubCashMenus(isGameServer: Boolean): List<MenuItem2> {
            return  listOf(
                MenuDeposit(isGameServer),
                MenuEDDA(isGameServer),
                MenuWithdrawal(isGameServer),
                MenuTransfer(isGameServer),
                MenuCashHistory(isGameServer)
            )
        }
        /**
         * Returns 5 items. MenuStatement and MenuReward reappear from the main list, but in the
         * opposite relative order: here Statement comes before Reward, there Reward comes before
         * Statement.
         */
        fun getSubChargeMenus(isGameServer: Boolean): List<MenuItem2> {
            return listOf(
                MenuPromotion(isGameServer),
                MenuCommissionCharges(isGameServer),
                MenuCommissionCalculation(isGameServer),
                MenuStatement(isGameServer),
                MenuReward(isGameServer)
            )
        }
        /**
         * Returns 4 items, led by MenuStockIn, which is also in the main list. MenuStockHistory
         * and MenuStockOptChange show the same icon, so they can only be told apart by title.
         */
        fun getSubStockMenus(isGameServer: Boolean): List<MenuItem2> {
            return listOf(
                MenuStockIn(isGameServer),
                MenuStockOut(isGameServer),
                MenuStockHistory(isGameServer),
                MenuStockOptChange(isGameServer),
            )
        }
        /**
         * Returns 7 items. MenuWinLoss is the only entry also in the main list. A new list and new
         * instances are built on every call, so callers may keep or alter the result without
         * affecting other calls.
         */
        fun getSubTradeMenus(isGameServer: Boolean): List<MenuItem2> {
            return listOf(
                MenuPlaceOrder(isGameServer),
                MenuHistory(isGameServer),
                MenuMargin(isGameServer),
                MenuEIPO(isGameServer),
                MenuEIPOHistory(isGameServer),
                MenuFragmentedStock(isGameServer),
                MenuWinLoss(isGameServer),

            )
        }
    }

    /**
     * Each item class below fixes its three resource IDs in the body. Those values are identical
     * for every instance of a type and are left out of the generated equality.
     */
    data class MenuAccountDividend(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_account_dividend
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_dividend
    }
    data class MenuAccountEdit(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_account_edit
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_accedit
    }
    /**
     * The short title goes in titleRes, while landingTitleRes points at a separate full-length
     * string.
     */
    data class MenuAccountOnlineQuoteRegistration(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_account_online_quote_registration
        override val landingTitleRes: Int = R.string.trade_portfolio_account_online_quote_registration_full
        override val drawableRes = R.drawable.ic_portfolio_online_quote_registration
    }
    data class MenuAccountOpen(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_account_open
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.icon_openacc
    }
    /**
     * Shares its drawable with MenuMainAccountOverview but uses a different title string.
     */
    data class MenuAccountOverview(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_account_overview
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.icon_more_bsacc
    }
    data class MenuAll(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_all
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_all
    }
    data class MenuCashHistory(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_cash_hist
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_moneyhistory
    }
    data class MenuCommissionCalculation(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_comm_cal
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_commisioncalc
    }
    data class MenuCommissionCharges(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_othercommission
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_commissioncharges
    }
    data class MenuDeposit(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.cash_in
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.menu_depositmoney
    }
    /**
     * One of the two items whose landing title differs from its menu title: the short EDDA string
     * is for the menu, and edda_title_in is for landing.
     */
    data class MenuEDDA(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.edda_title_short
        override val landingTitleRes: Int = R.string.edda_title_in
        override val drawableRes = R.drawable.edda_transfer
    }
    data class MenuEIPO(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_eIPO
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_ipo
    }
    data class MenuEIPOHistory(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_order_eIPO_Hist
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_ipohistory
    }
    data class MenuFragmentedStock(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_fragmented_stock
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.fragmented_stock
    }
    data class MenuHistory(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.com_talrotia_trade_history_record
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_traderecord
    }
    /**
     * Only appears in getMainMenus, while the sub-account list uses MenuAccountOverview instead.
     */
    data class MenuMainAccountOverview(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_openacc
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.icon_more_bsacc
    }
    data class MenuMargin(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_quabetec
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_financingstock
    }
    data class MenuPlaceOrder(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.com_talrotia_trade_place_order
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_trade
    }
    data class MenuPromotion(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_promotion
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.discount_charge
    }
    data class MenuReward(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_reward
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.ic_bs_reward
    }
    data class MenuStatement(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_statement
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_statement
    }
    data class MenuStockHistory(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_order_Stock_History
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_stockrecord
    }
    data class MenuStockIn(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_order_Stock_In
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_isiin
    }
    /**
     * Reuses the drawable of MenuStockHistory, so only the title string distinguishes the two on
     * screen.
     */
    data class MenuStockOptChange(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_order_Stock_Opt_change
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_stockrecord
    }
    data class MenuStockOut(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_order_Stock_Out
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_isiout
    }
    data class MenuTransfer(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.transfer
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.transfer
    }
    /**
     * Listed in both getMainMenus and getSubTradeMenus. With the same flag, the two instances are
     * equal.
     */
    data class MenuWinLoss(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_winloss
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_winloss
    }
    /**
     * Appears in the main list and in the cash sub-list, in third place in both.
     */
    data class MenuWithdrawal(override val isDisabled: Boolean): MenuItem2{
        override val titleRes = R.string.trade_portfolio_withdraw
        override val landingTitleRes: Int = titleRes
        override val drawableRes = R.drawable.portfolio_withdrawmoney
    }

}
