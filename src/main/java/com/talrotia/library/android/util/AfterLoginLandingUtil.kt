/*
 * Holds at most one pending post-login destination in a process-wide singleton. A caller stores a
 * LandingAction, and after login calls land(), which runs that action and then clears it, so a
 * stored destination is consumed on a normal return. Each action either writes trade tab state and
 * switches the main menu through CommonUtils' callback, or opens a common activity from a title
 * resource and a numeric id through StockViewHelper. afterLoginGotoTrade is a separate public flag
 * that nothing in this object reads or writes.
 */
package com.talrotia.library.android.util

import androidx.annotation.Keep
import com.dorravio.android.talrotia.R
import com.talrotia.android.iq.trade.TradeState
import com.talrotia.android.iq.util.login.LoginSession
import eipo.EipoLandingHandler
import trading.TradeSessionState

/**
 * Keeps the object from being removed or renamed by code shrinking.
 */
@Keep
object AfterLoginLandingUtil {

    /**
     * The setter is private, so only setAfterLoginLandingObject and clearAfterLoginLanding change
     * it, and null means no special landing.
     */
    @JvmStatic
    var afterLoginLandingObject: LandingAction? = null
        private set

    @JvmStatic
    var afterLoginGotoTrade = false

    /**
     * Overwrites any pending action, so the last call before land() wins.
     */
    @JvmStatic
    fun setAfterLoginLandingObject(landingObject: LandingAction) {
        afterLoginLandingObject = landingObject
    }

    /**
     * With nothing pending, the safe call does nothing and only the clear runs; if the action
     * throws, the clear is skipped and the action stays pending.
     */
    @JvmStatic
    fun land() {
        afterLoginLandingObject?.land()
        clearAfterLoginLanding()
    }

    /**
     * The callback runs after the action but before the clear, and it runs even when nothing is
     * pending, so hasSpecialLandingAfterLogin() still reports the old state inside it.
     */
    @JvmStatic
    fun land(extraCallback: () -> Unit) {
        afterLoginLandingObject?.land()
        extraCallback()
        clearAfterLoginLanding()
    }

    /**
     * True from a set until land() or clearAfterLoginLanding().
     */
    @JvmStatic
    fun hasSpecialLandingAfterLogin(): Boolean = afterLoginLandingObject != null
    @JvmStatic
    fun clearAfterLoginLanding() {
        afterLoginLandingObject = null
    }

    /**
     * Sealed, so a when over these actions is exhaustive, and data objects give readable names and
     * equality.
     */
    sealed interface LandingAction {
        fun land()

        data object AfterLoginGotoPlaceOrderIPO : LandingAction {
            override fun land() {
                // Both tab values are written before the menu callback; if getMenuChangedCallback
                // returns null, only this tab state changes.
                TradeState.tradeTabIndex = 0
                TradeSessionState.selectedTab = 4
                CommonUtils.getMenuChangedCallback()?.apply {
                    dismissMorePop()
                    changeMainMenu(6)
                }
            }
        }

        data object AfterLoginGoToTransfer : LandingAction {
            override fun land() {
                // Takes element 0 of array_transfer, while AfterLoginGoToExchange takes element 1,
                // so that array needs at least two entries.
                StockViewHelper.startCommonActWithTitle(CommonUtils.getArray(R.array.array_transfer)[0], 10063)
            }
        }

        data object AfterLoginGoToMyAccount : LandingAction {
            override fun land() {
                // Opens the same title and id as AfterLoginGotoOpenedAccounts, but without its
                // game-server check.
                StockViewHelper.startCommonActWithTitle(R.string.trade_porfoil_openacc, 10139)
            }
        }

        data object AfterLoginGoToExchange : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(CommonUtils.getArray(R.array.array_transfer)[1], 10064)
            }
        }

        data object AfterLoginGoToWithdrawal : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_porfoil_withdraw, 10062)
            }
        }

        data object AfterLoginGoToDeposit : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_porfoil_deposit, 10061)
            }
        }

        data object AfterLoginGoToOddLot : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_fragmented_stock, 2008)
            }
        }

        data object AfterLoginGoToStockTransferDepositSI : LandingAction {
            override fun land() {
                // Uses the array variant, which takes the title from index 0 of the given string
                // array.
                StockViewHelper.startCommonActWithArrayTitle(
                    R.array.com_talrotia_stocks_transfer_deposits,
                    0,
                    100811
                )
            }
        }

        data object AfterLoginGoToStockTransferMoveStatus : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_porfoil_order_Stock_History, 10083)
            }
        }

        data object AfterLoginGoToRewards : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_porfoil_reward, 101415)
            }
        }

        data object AfterLoginGoToTradePortfolio : LandingAction {
            override fun land() {
                // Like AfterLoginGotoPlaceOrderIPO, but uses tab index 1 and leaves
                // TradeSessionState.selectedTab unchanged.
                TradeState.tradeTabIndex = 1
                CommonUtils.getMenuChangedCallback()?.apply {
                    dismissMorePop()
                    changeMainMenu(6)
                }
            }
        }

        data object AfterLoginGotoEIPO : LandingAction {
            override fun land() {
                CommonUtils.getMenuChangedCallback()?.apply {
                    dismissMorePop()
                    changeMainMenu(5)
                }
                // Runs after the menu switch, and still runs when the menu callback is null.
                EipoLandingHandler.getInstance().onLandToPage()
            }
        }

        data object AfterLoginGotoOpenedAccounts : LandingAction {
            override fun land() {
                // In a game-server session nothing opens, yet land() still clears the pending
                // action.
                if(!LoginSession.isGameServer()){
                    StockViewHelper.startCommonActWithTitle(R.string.trade_porfoil_openacc, 10139)
                }
            }
        }

        data object AfterLoginGotoPushAccount : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_title_account_message,
                    9993
                )
            }
        }

        data object AfterLoginGotoPushPromotion : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_title_promotion_message,
                    9994
                )
            }
        }

        data object AfterLoginGotoAddAcc : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_opended_acc, 101311
                )
            }
        }

        data object AfterLoginGoToImportantMessage : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_important_message, 9995
                )
            }
        }

        data object AfterLoginGotoEDDADeposit : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.edda_title_in, 21002
                )
            }
        }

        data object AfterLoginGoToUpdatePersonalDetail : LandingAction {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_my_account_edit, 10133
                )
            }
        }

        data object AfterLoginToTormeTor : LandingAction {
            /**
             * Does nothing, but storing it still makes hasSpecialLandingAfterLogin() true until
             * land() clears it.
             */
            override fun land() {
            }

        }
    }
}
