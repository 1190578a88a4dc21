/*
 * Holds one pending post-login destination in process-wide state and runs it once when asked. A
 * caller stores a Landing with setAfterLoginLandingObject, later code checks
 * hasSpecialLandingAfterLogin, and land() runs the stored destination and then clears it. Each
 * Landing either switches the main menu through the menu-changed callback from CommonUtils,
 * writing static page fields on the target fragments first, or opens a common screen through
 * StockViewHelper with a title and a numeric id. afterLoginGotoTrade is a separate flag that this
 * object only stores and never reads.
 */
package com.dorravio.android.talrotia.navigation

import androidx.annotation.Keep
import app.ipo2.IpoMergeFragment
import trade.ticket.PlaceOrderFragment
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.navigation.model.MenuStruct
import app.sort.TradeMainFragment
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper

@Keep
object AfterLoginLandingUtil {

    @JvmStatic
    var afterLoginGotoTrade: Boolean = false

    /**
     * Null means no landing is pending; the setter is private, so writes go through
     * setAfterLoginLandingObject, clearAfterLoginLanding and land.
     */
    @JvmStatic
    var afterLoginLandingObject: Landing? = null
        private set

    @JvmStatic
    fun setAfterLoginLandingObject(landingObject: Landing) {
        afterLoginLandingObject = landingObject
    }

    @JvmStatic
    fun hasSpecialLandingAfterLogin(): Boolean {
        return afterLoginLandingObject != null
    }

    @JvmStatic
    fun clearAfterLoginLanding() {
        afterLoginLandingObject = null
    }

    @JvmStatic
    fun land() {
        afterLoginLandingObject?.land()
        clearAfterLoginLanding()
    }

    @JvmStatic
    fun land(extraCallback: () -> Unit) {
        afterLoginLandingObject?.land()
        extraCallback()

        clearAfterLoginLanding()
    }

    /**
     * Each destination is a data object, so a caller picks one by reference and equality and
     * toString come from the object itself.
     */
    interface Landing {
        fun land()

        /**
         * Storing this still makes hasSpecialLandingAfterLogin return true, though land()
         * navigates nowhere.
         */
        data object AfterLoginToTormeTor : Landing {
            // No navigation for this landing
            override fun land() {
            }
        }

        data object AfterLoginGoToTradePortfolio : Landing {
            override fun land() {
                // The page index is written before the menu switch; with no callback registered,
                // only this field changes.
                TradeMainFragment.currentPage = 1
                val mChangeCallBack = CommonUtils.getMenuChangedCallback()
                if (mChangeCallBack != null) {
                    mChangeCallBack.dismissMorePop()
                    mChangeCallBack.changeMainMenu(MenuStruct.TradeMenu.menuId)
                }
            }
        }

        data object AfterLoginGoToMyAccount : Landing {
            override fun land() {
                // The same title and id are used by AfterLoginGotoOpenedAccounts, which skips the
                // screen on a game server.
                StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_openacc, 10139)
            }
        }

        data object AfterLoginGoToDeposit : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_deposit, 10061)
            }
        }

        data object AfterLoginGoToWithdrawal : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_withdraw, 10062)
            }
        }

        data object AfterLoginGoToTransfer : Landing {
            override fun land() {
                // The title is element 0 of array_transfer, and the Exchange landing uses element
                // 1, so that array needs at least two entries or the Exchange landing fails on
                // index.
                StockViewHelper.startCommonActWithTitle(CommonUtils.getArray(R.array.array_transfer)[0], 10063)
            }
        }

        data object AfterLoginGoToExchange : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(CommonUtils.getArray(R.array.array_transfer)[1], 10064)
            }
        }

        data object AfterLoginGoToImportantMessage : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_important_message, 9995)
            }
        }


        data object AfterLoginGoToStockTransferDepositSI : Landing {
            override fun land() {
                // The title comes from index 0 of the given array resource, not from a string
                // resource.
                StockViewHelper.startCommonActWithArrayTitle(R.array.com_talrotia_stocks_transfer_deposits, 0, 100811)
            }
        }

        data object AfterLoginGoToOddLot : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_fragmented_stock, 2008)
            }
        }

        data object AfterLoginGoToStockTransferMoveStatus : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_order_Stock_History, 10083)
            }
        }

        data object AfterLoginGoToUpdatePersonalDetail : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_my_account_edit, 10133)
            }
        }

        data object AfterLoginGoToWithdrawalUpdateBank : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.bs_add_bank_acc_title, 100621)
            }
        }

        data object AfterLoginGoToRewards : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_reward, 101415)
            }
        }

        data object AfterLoginGotoPlaceOrderIPO : Landing {
            override fun land() {
                // This is the portfolio landing with page 0, plus selectedTab 4 on
                // PlaceOrderFragment. Both statics are set before the menu switch.
                TradeMainFragment.currentPage = 0
                PlaceOrderFragment.selectedTab = 4
                val mChangeCallBack = CommonUtils.getMenuChangedCallback()
                if (mChangeCallBack != null) {
                    mChangeCallBack.dismissMorePop()
                    mChangeCallBack.changeMainMenu(MenuStruct.TradeMenu.menuId)
                }
            }
        }

        data object AfterLoginGotoOpenedAccounts : Landing {
            override fun land() {
                // On a game server, this landing opens nothing, but land() still clears it.
                if (!LoginUtil.isGameServer()) {
                    StockViewHelper.startCommonActWithTitle(R.string.trade_portfolio_openacc, 10139)
                }
            }
        }

        data object AfterLoginGotoEDDADeposit : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.edda_title_in, 21002)
            }
        }

        data object AfterLoginGotoAddAcc : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_opended_acc, 101311)
            }
        }

        data object AfterLoginGotoEIPO : Landing {
            override fun land() {
                val mChangeCallBack = CommonUtils.getMenuChangedCallback()
                if(mChangeCallBack != null) {
                    mChangeCallBack.dismissMorePop()
                    mChangeCallBack.changeMainMenu(MenuStruct.IpoMenu.menuId)
                }
                // This runs after the menu switch and also when no menu callback is registered.
                IpoMergeFragment.getInstance().onLandToPage()

            }
        }

        data object AfterLoginGotoPushAccount : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_title_account_message, 9993)
            }
        }

        data object AfterLoginGotoPushPromotion : Landing {
            override fun land() {
                StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_title_promotion_message, 9994)
            }
        }
    }
}
