/*
 * Maps a link's page value to one of these entries and moves the app to the matching screen. It
 * also sorts links tapped in web views into mail, phone, browser, store, deep-link or in-view
 * loads. deepLinkLandingHandle reads the query with UrlQuerySanitizer, resolves the entry with
 * getLandingPage and then navigates. When a page needs login and the user is logged out, it stores
 * an after-login target with AfterLoginLandingUtil and shows a login prompt instead. Navigation
 * goes through static fields on StockViewHelper, CommonUtils, BSWebAPI, TradeMainFragment,
 * PlaceOrderFragment and BsSideBarUtil that other screens read later. landingHandlingForWebViews
 * does not navigate deep links itself; it reports them through its listener interfaces.
 */
package com.talrotia.library.mq.bs

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.os.Handler
import android.text.TextUtils
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import app.chart.PushRegistry

import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.sidebar.BsSideBarUtil
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.android.ModuleManager
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.external.MyActivityManager
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper

import app.market.global.QuoteHomeFragment

import com.dorravio.android.talrotia.screen.quote.QuoteUtils

import app.sort.TradeMainFragment

import logging.Logger2

import login2.LoginOrLogoutInterface

import app.core.AppFacade

import trade.ticket.PlaceOrderFragment

import app.ipo2.IpoMergeFragment

/**
 * Each constant carries its page key. getLandingPage compares keys ignoring case, so "money" and
 * "Money" both resolve to LANDING_MONEY.
 */
enum class BSWebAPILanding(private val page: String) {
    LANDING_LOGIN("login"),
    LANDING_ACC_OPEN("accopen"),
    LANDING_LOGIN_ADD_ACCOUNT("loginAddAccount"),
    LANDING_TRADE_ACCOUNT_SUMMARY("trade_accountsummary"),
    LANDING_MY_ACCOUNT("myaccount"),
    LANDING_RESET_PASSWORD("resetpassword"),
    LANDING_UPDATE_PERSONAL_DETAIL("updatepersonaldetail"),
    LANDING_QUOTE("quote"),
    LANDING_QUOTE_IPO("ipo"),
    LANDING_PRE_IPO_LOGIN("preIPOLogin"),
    LANDING_PRE_IPO_TRADE("preIPOTrade"),
    LANDING_PRE_IPO("preipo"),
    LANDING_IPO_IPO("ipo_ipo"),
    LANDING_IPO_LOGIN("ipo_login"),
    LANDING_ODD_LOT("oddlot"),
    LANDING_MONEY("Money"),
    LANDING_DEPOSIT("deposit"),
    LANDING_EDDA_DEPOSIT("edda_deposit"),
    LANDING_DEPOSIT_HOW_TO("deposithowto"),
    LANDING_WITHDRAWAL("withdrawal"),
    LANDING_UPDATE_WITHDRAWAL_BANK("bank_update"),
    LANDING_TRANSFER("transfer"),
    LANDING_EXCHANGE("exchange"),
    LANDING_MARGIN_LIST_OVERVIEW("marginlist"),
    LANDING_MARGIN_LIST_HK("margin_hksec"),
    LANDING_MARGIN_LIST_US("margin_ussec"),
    LANDING_MARGIN_LIST_AS("margin_chinasec"),
    LANDING_SI_IN("si_in"),
    LANDING_TRANSFER_RECORD("transfer_record"),
    LANDING_IMPORTANT_MSG("pushMsgImportant"),
    LANDING_REWARDS("rewards"),
    LANDING_SIDEBAR("sidebar");

    companion object {
        /**
         * Markers tested by landingHandlingForWebViews. Mail and telephone links are matched by
         * prefix, the admin document path and pdf anywhere in the link, and external is read as a
         * query parameter name.
         */
        private const val KEY_MAIL = "mailto:"
        private const val KEY_TELEPHONE = "tel:"
        private const val KEY_EXTERNAL = "external"
        private const val KEY_PDF = "pdf"
        private const val KEY_BS_ADMIN_DOC =
            "Broker_Portal/Broker_asp/Admin/Home/doc.asp"

        const val LANDING = "landing"

        /**
         * Intent extra name that handleOnActivityResult reads to get the URL to route.
         */
        const val LANDING_URL = "url"
        /**
         * Query parameter names read through UrlQuerySanitizer.getValue, which yields null when a
         * parameter is absent; callers test the result with isNullOrEmpty.
         */
        private const val LANDING_QUERY_PAGE = "page"
        private const val LANDING_QUERY_NUMBER = "number"
        private const val LANDING_QUERY_CODE = "code"
        private const val LANDING_QUERY_IPO_ID = "ipo_id"
        private const val LANDING_QUERY_IPO_CCY = "ipo_ccy"
        private const val LANDING_QUERY_BSG_BANNER = "bsgbanner"
        private const val LANDING_QUERY_SIDEBAR_DISPLAY_PAGE = "dispPage"
        private const val LANDING_QUERY_SIDEBAR_N = "n"

        /**
         * Fills the placeholders {app}, {client_acc_id}, {lang} and {token} in a template path.
         * Returns null for a null or empty path, and also when any step throws, so callers get
         * null rather than a half-filled URL. {lang} becomes "gb" when the SC language setting is
         * active and "big5" otherwise. Example: "x?lang={lang}&id={client_acc_id}" with account
         * "A1" under SC gives "x?lang=gb&id=A1". The token value is computed on every call, even
         * when the path has no {token} tag.
         */
        @JvmStatic
        fun replaceLandingTags(path: String?): String? {
            if (path.isNullOrEmpty()) {
                return null
            }
            return try {
                // The account id is read once and used for both the id tag and the token.
                val accountId = AppFacade.getAccountId()
                var url: String = path
                url = replaceTag(url, "{app}", "et")
                // accountId!! throws when no account id is available, and the catch below turns
                // that into a null result.
                url = replaceTag(url, "{client_acc_id}", accountId!!)
                url = replaceTag(url, "{lang}", if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "gb" else "big5")
                url = replaceTag(url, "{token}", BSWebAPI.getSimpleTokenParamsToBSServer(accountId))
                url
            } catch (e: Throwable) {
                null
            }
        }

        /**
         * Replaces every occurrence of tag with value. The contains check only skips the replace
         * call; the result is the same either way.
         */
        private fun replaceTag(url: String, tag: String, value: String): String {
            var newUrl: String = url
            if (url.contains(tag)) {
                newUrl = newUrl.replace(tag, value)
            }
            return newUrl
        }

        @JvmStatic
        @JvmOverloads
        fun deepLinkLandingHandle(
            context: Context?, url: String?, onFinished: ((BSWebAPILanding) -> Unit)? = null
        ) {
            try {
                deepLinkLandingHandle(
                    context, UrlQuerySanitizer(url), onFinished
                )
            } catch (e: Throwable) {
            }
        }

        /**
         * Resolves the page parameter to an entry and performs that entry's navigation inside
         * runCatching. A null context or an unknown page throws into the failure branch, which
         * logs a warning and skips onFinished. On success, onFinished receives the entry. Every
         * branch reports success unless it throws, including branches that open nothing, such as
         * account opening while logged in.
         */
        @JvmStatic
        @JvmOverloads
        fun deepLinkLandingHandle(
            context: Context?, urlQuery: UrlQuerySanitizer, onFinished: ((BSWebAPILanding) -> Unit)? = null
        ) {
            runCatching {
                if (context == null) throw Exception()
                // The tab list is reset before the page is resolved, so even an unknown page
                // clears it.
                StockViewHelper.tabList = ArrayList()
                val landing =
                    getLandingPage(urlQuery.getValue(LANDING_QUERY_PAGE)) ?: throw Exception()
                when (landing) {
                    // Two modes, chosen by CommonUtils.showPortalLoginOrLogoutBtn. In portal mode
                    // the dummy-account flag is raised first. A number parameter then pre-fills
                    // the login prompt with that number; without one, the generic login/logout
                    // popup is shown.
                    LANDING_LOGIN -> {
                        if (CommonUtils.showPortalLoginOrLogoutBtn) {
                            StockViewHelper.useDummyAcc = true
                            if (urlQuery.getValue(LANDING_QUERY_NUMBER).isNullOrEmpty().not()) {
                                // Do nothing if the deeplink account number matches logged in account.
                                if (urlQuery.getValue(LANDING_QUERY_NUMBER)
                                        .equals(AppFacade.getAccountId(), true)) {
                                    StockViewHelper.useDummyAcc = false
                                    // return@runCatching makes the entry the block's result, so
                                    // onSuccess and onFinished still run for this early exit.
                                    return@runCatching landing
                                }
                                // The dummy account id is stored before the prompt opens, so it is
                                // already set when the login flow starts.
                                StockViewHelper.mDummyAccId = urlQuery.getValue(LANDING_QUERY_NUMBER)
                                LoginOrLogoutInterface.show(
                                    context, urlQuery.getValue(LANDING_QUERY_NUMBER)
                                )
                            } else {
                                AppFacade.showLoginOrLogoutPop(context)
                            }
                        } else {
                            // Non-portal mode. The more popup is closed, and when another activity
                            // sits above MainActivity the activities above it are cleared, so
                            // MainActivity is in front before any prompt appears.
                            if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                                (AuxiliaryUtil.getMainActivity() as MainActivity).dismissMorePop()
                            }
                            if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity) {
                                MyActivityManager.getInstance()
                                    .clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
                            }
                            // If no login prompt is showing, showLoginOrNumberPop runs 1000 ms
                            // later through a Handler. If one is already showing, only the number,
                            // when present, is pushed into the open prompt.
                            if (LoginOrLogoutInterface.isShowing().not()) {
                                Handler().postDelayed({
                                    showLoginOrNumberPop(urlQuery)
                                }, 1000)
                            } else {
                                if (urlQuery.getValue(LANDING_QUERY_NUMBER).isNullOrEmpty()
                                        .not()) {
                                    LoginOrLogoutInterface.Login
                                        .importUserNumber(urlQuery.getValue(LANDING_QUERY_NUMBER))
                                }
                            }
                        }
                    }
                    // Acts only when logged out. If MainActivity is current, it starts account
                    // creation directly. If MainActivity exists behind another activity, the stack
                    // above it is cleared and its more popup closed first. If neither activity is
                    // a MainActivity, nothing happens.
                    LANDING_ACC_OPEN -> {
                        if (!AppFacade.isLoginOn()) {
                            if (AuxiliaryUtil.getCurActivity() is MainActivity) {
                                (AuxiliaryUtil.getCurActivity() as? MainActivity)?.handleCreateAccount()
                            } else if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                                if (AuxiliaryUtil.getCurActivity() !is MainActivity) {
                                    MyActivityManager.getInstance()
                                        .clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
                                }
                                (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                                (AuxiliaryUtil.getMainActivity() as? MainActivity)?.handleCreateAccount()
                            }
                        }
                    }

                    // In portal mode, a number that differs from the logged-in account (ignoring
                    // case) raises the dummy-account flag, queues AfterLoginGotoAddAcc and opens
                    // the prompt pre-filled with that number. An empty or matching number opens
                    // the titled screen directly with no login step.
                    LANDING_LOGIN_ADD_ACCOUNT -> {
                        if (CommonUtils.showPortalLoginOrLogoutBtn) {
                            if (!urlQuery.getValue(LANDING_QUERY_NUMBER).isNullOrEmpty() && urlQuery.getValue(
                                    LANDING_QUERY_NUMBER
                                ).equals(AppFacade.getAccountId(), true).not()
                            ) {
                                StockViewHelper.useDummyAcc = true
                                AfterLoginLandingUtil.setAfterLoginLandingObject(
                                    AfterLoginLandingUtil.Landing.AfterLoginGotoAddAcc
                                )
                                StockViewHelper.mDummyAccId =
                                    urlQuery.getValue(LANDING_QUERY_NUMBER)
                                LoginOrLogoutInterface.show(
                                    context, urlQuery.getValue(LANDING_QUERY_NUMBER)
                                )
                            } else {
                                StockViewHelper.startCommonActWithTitle(
                                    R.string.com_talrotia_opended_acc, 101311
                                )
                            }
                        } else {
                            // Outside portal mode the add-account target is always queued first.
                            // The prompt then opens pre-filled or generic, depending on whether a
                            // number is present.
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGotoAddAcc
                            )
                            if (urlQuery.getValue(LANDING_QUERY_NUMBER)
                                    .isNullOrEmpty()
                                    .not()) {
                                LoginOrLogoutInterface.show(
                                    context, urlQuery.getValue(LANDING_QUERY_NUMBER)
                                )
                            } else {
                                AppFacade.showLoginOrLogoutPop(context)
                            }
                        }
                    }

                    // Logged out: the trade portfolio target is queued and LoginOrLogoutInterface
                    // is shown. Logged in: the static currentPage is set to 1 first. A
                    // TradeMainFragment that is already current then switches to page 1 in place;
                    // otherwise the menu callback changes the main menu to 6.
                    LANDING_TRADE_ACCOUNT_SUMMARY -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToTradePortfolio
                            )
                            LoginOrLogoutInterface.show(context)
                        } else {
                            if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                                (AuxiliaryUtil.getMainActivity() as MainActivity).dismissMorePop()
                            }
                            TradeMainFragment.currentPage = 1
                            if (AppFacade.getCurrentMainFragment() is TradeMainFragment) {
                                (AppFacade.getCurrentMainFragment() as TradeMainFragment).changeFragment(
                                    1
                                )
                            } else {
                                CommonUtils.getMenuChangedCallback()?.changeMainMenu(
                                    6
                                )
                            }
                        }
                    }

                    // Pattern shared by most account pages below. When logged out, an after-login
                    // target is queued and the login/logout popup is shown, so the page opens only
                    // after login. When logged in, the page opens at once through
                    // startCommonActWithTitle with a title resource and a numeric id.
                    LANDING_MY_ACCOUNT -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToMyAccount
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.trade_portfolio_openacc,
                                10139
                            )
                        }
                    }

                    // Needs no login. The portal flag only picks which title and id are opened.
                    LANDING_RESET_PASSWORD -> {
                        if (CommonUtils.showPortalLoginOrLogoutBtn) {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.modify_password, 10134
                            )
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.com_talrotia_resetpwd, 1000
                            )
                        }
                    }

                    // Same queue-then-login pattern, with the update personal detail target.
                    LANDING_UPDATE_PERSONAL_DETAIL -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToUpdatePersonalDetail
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.com_talrotia_my_account_edit,
                                10133
                            )
                        }
                    }

                    // Closes the more popup and clears activities above MainActivity before
                    // switching menus. A non-empty bsgbanner value is stored on BSWebAPI as a
                    // fragment ready to append; for example, bsgbanner=abc becomes
                    // "&bsgbanner=abc". When the value is absent, any earlier mBannerQuery is left
                    // unchanged.
                    LANDING_QUOTE -> {
                        if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                            (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                        }
                        if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity) {
                            MyActivityManager.getInstance()
                                .clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
                        }
                        val code = urlQuery.getValue(LANDING_QUERY_CODE)
                        if (urlQuery.getValue(LANDING_QUERY_BSG_BANNER)
                                .isNullOrEmpty()
                                .not()) {
                            BSWebAPI.mBannerQuery =
                                "&${LANDING_QUERY_BSG_BANNER}=${(urlQuery.getValue(LANDING_QUERY_BSG_BANNER))}"
                        }
                        if (!code.isNullOrEmpty()) {
                            // When menu 3 is current and shows a QuoteHomeFragment, the code is
                            // changed in place. Otherwise the code is stored first and then the
                            // menu is switched.
                            if (ModuleManager.curMenuId == ModuleManager.MERGER_QUOTE && AppFacade.getCurrentMainFragment() is QuoteHomeFragment) {
                                (AppFacade.getCurrentMainFragment() as QuoteHomeFragment).changeCode(
                                    code
                                )
                            } else {
                                CommonUtils.setSearchCode(code)
                                // The real-time quote setting is refreshed from configuration only
                                // on this path, not when the code is changed in place.
                                QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT())
                                CommonUtils.jumpPosition = 2
                                ModuleManager.changeMainMenu(ModuleManager.MERGER_QUOTE)
                            }
                        } else {
                            // Without a code, the menu switches with no search code, real-time
                            // refresh or jumpPosition set.
                            ModuleManager.changeMainMenu(ModuleManager.MERGER_QUOTE)
                        }
                    }

                    // Needs no login. jumpIndexD is set to 3 on both branches. A current
                    // QuoteHomeFragment in the quote menu lands on page 3 directly. Otherwise the
                    // real-time flag and jumpPosition 2 are set before switching to the quote
                    // module.
                    LANDING_QUOTE_IPO -> {
                        if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                            (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                        }
                        if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity) {
                            MyActivityManager.getInstance()
                                .clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
                        }
                        CommonUtils.jumpIndexD = 3
                        if (ModuleManager.curMenuId == ModuleManager.MERGER_QUOTE && AppFacade.getCurrentMainFragment() is QuoteHomeFragment) {
                            (AppFacade.getCurrentMainFragment() as? QuoteHomeFragment)?.landToQuotePage(
                                3
                            )
                        } else {
                            QuoteUtils.configNeedRt(ConfigurationUtils.isHkQuoteTypeRT())
                            CommonUtils.jumpPosition = 2
                            ModuleManager.changeMainMenu(ModuleManager.MERGER_QUOTE)
                        }
                    }

                    // Both keys share this branch. When logged out, pendingEipoParam is built only
                    // if both ipo_id and ipo_ccy are present; for example, ipo_id=12 and
                    // ipo_ccy=HKD give "ipo_id=12&ipo_ccy=HKD". If either is missing, any earlier
                    // pending value is kept. The EIPO target is queued and login is shown either
                    // way.
                    LANDING_PRE_IPO_LOGIN, LANDING_IPO_LOGIN -> {
                        if (!AppFacade.isLoginOn()) {
                            if (!urlQuery.getValue(LANDING_QUERY_IPO_ID)
                                    .isNullOrEmpty() && !urlQuery.getValue(LANDING_QUERY_IPO_CCY)
                                    .isNullOrEmpty()) {
                                BSWebAPI.pendingEipoParam =
                                    "${LANDING_QUERY_IPO_ID}=${urlQuery.getValue(LANDING_QUERY_IPO_ID)}&${LANDING_QUERY_IPO_CCY}=${
                                        (urlQuery.getValue(
                                            LANDING_QUERY_IPO_CCY
                                        ))
                                    }"
                            }
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGotoEIPO
                            )
                            LoginOrLogoutInterface.show(context)
                        } else {
                            // Logged in: the menu callback closes the more popup and switches to
                            // main menu 5, then the IpoMergeFragment instance is told to land on
                            // its page.
                            val menuChangedCallback = CommonUtils.getMenuChangedCallback()
                            menuChangedCallback?.dismissMorePop()
                            menuChangedCallback?.changeMainMenu(
                                5
                            )
                            IpoMergeFragment.getInstance().onLandToPage()
                        }
                    }

                    // A code is saved as the pre-IPO code only if it is all digits: "1234" is kept
                    // and "12A4" is ignored. This happens before the login check, so the code is
                    // stored whether or not the user must log in first.
                    LANDING_PRE_IPO_TRADE -> {
                        if (!urlQuery.getValue(LANDING_QUERY_CODE).isNullOrEmpty()) {
                            val code = urlQuery.getValue(LANDING_QUERY_CODE)
                            if (!code.isNullOrEmpty() && TextUtils.isDigitsOnly(code)) {
                                AppFacade.setPreIPOCode(code)
                            }
                        }
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGotoPlaceOrderIPO
                            )
                            LoginOrLogoutInterface.show(context)
                        } else {
                            if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                                (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                            }
                            // The static page 0 and order tab 4 are set before navigating. An
                            // existing TradeMainFragment that already has a place-order fragment
                            // switches both in place; otherwise main menu 6 is opened.
                            TradeMainFragment.currentPage = 0
                            PlaceOrderFragment.selectedTab = 4
                            if (AppFacade.getCurrentMainFragment() is TradeMainFragment && (AppFacade.getCurrentMainFragment() as TradeMainFragment).placeOrderFragment != null) {
                                (AppFacade.getCurrentMainFragment() as TradeMainFragment).changeFragment(
                                    0
                                )
                                (AppFacade.getCurrentMainFragment() as TradeMainFragment).placeOrderFragment?.changeTAB(
                                    4
                                )
                            } else {
                                CommonUtils.getMenuChangedCallback()?.changeMainMenu(
                                    6
                                )
                            }
                        }
                    }

                    // Needs no login. indexG is set to 1 and a digits-only code is stored before
                    // navigating. If CommonUtils.mainFragment is already an IpoMergeFragment, it
                    // changes position in place; otherwise the main menu switches to the IPO
                    // module.
                    LANDING_PRE_IPO, LANDING_IPO_IPO -> {
                        if (AuxiliaryUtil.getMainActivity() is MainActivity) {
                            (AuxiliaryUtil.getMainActivity() as? MainActivity)?.dismissMorePop()
                        }
                        if (AuxiliaryUtil.getCurActivity() !is MainActivity && AuxiliaryUtil.getMainActivity() is MainActivity) {
                            MyActivityManager.getInstance()
                                .clearBackgroundActivity(AuxiliaryUtil.getMainActivity())
                        }
                        CommonUtils.indexG = 1
                        val code = urlQuery.getValue(LANDING_QUERY_CODE)
                        if (!code.isNullOrEmpty() && TextUtils.isDigitsOnly(code)) {
                            AppFacade.setPreIPOCode(code)
                        }
                        val fragment = CommonUtils.mainFragment
                        if (fragment is IpoMergeFragment) {
                            fragment.changePosition()
                        } else {
                            ModuleManager.changeMainMenu(ModuleManager.IPO)
                        }
                    }

                    LANDING_ODD_LOT -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToOddLot
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.trade_fragmented_stock,
                                2008
                            )
                        }
                    }

                    // When logged in, this switches the main menu to the cash module instead of
                    // opening a titled screen.
                    LANDING_MONEY -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginToTormeTor
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            ModuleManager.changeMainMenu(ModuleManager.CASH_INOUT)
                        }
                    }

                    LANDING_DEPOSIT -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToDeposit
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.trade_portfolio_deposit, 10061
                            )
                        }
                    }

                    LANDING_EDDA_DEPOSIT -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGotoEDDADeposit
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.edda_title_in, 21002
                            )
                        }
                    }

                    // Opens without a login check, as do the four margin list pages below.
                    LANDING_DEPOSIT_HOW_TO -> {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.com_talrotia_deposit_way, 10066
                        )
                    }

                    LANDING_WITHDRAWAL -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToWithdrawal
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.trade_portfolio_withdraw, 10062
                            )
                        }
                    }

                    LANDING_UPDATE_WITHDRAWAL_BANK -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToWithdrawalUpdateBank
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.bs_add_bank_acc_title,
                                100621
                            )
                        }
                    }

                    LANDING_TRANSFER -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToTransfer
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            // The title comes from entry 0 of array_transfer, and LANDING_EXCHANGE
                            // below uses entry 1, so that array must have at least two entries.
                            StockViewHelper.startCommonActWithTitle(
                                CommonUtils.getArray(R.array.array_transfer)[0],
                                10063
                            )
                        }
                    }

                    LANDING_EXCHANGE -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToExchange
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                CommonUtils.getArray(R.array.array_transfer)[1],
                                10064
                            )
                        }
                    }

                    LANDING_MARGIN_LIST_OVERVIEW -> {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.com_talrotia_quabetec_stock, 1005
                        )
                    }

                    LANDING_MARGIN_LIST_HK -> {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.quabetec_title_hk, 10051
                        )
                    }

                    LANDING_MARGIN_LIST_US -> {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.quabetec_title_us, 10052
                        )
                    }

                    LANDING_MARGIN_LIST_AS -> {
                        StockViewHelper.startCommonActWithTitle(
                            R.string.quabetec_title_shsz, 10053
                        )
                    }

                    LANDING_SI_IN -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToStockTransferDepositSI
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            // The title is taken from index 0 of the stocks transfer array through
                            // startCommonActWithArrayTitle, not from a single string resource.
                            StockViewHelper.startCommonActWithArrayTitle(
                                R.array.com_talrotia_stocks_transfer_deposits,
                                0,
                                100811
                            )
                        }
                    }

                    LANDING_TRANSFER_RECORD -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToStockTransferMoveStatus
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.trade_portfolio_order_Stock_History,
                                10083
                            )
                        }
                    }

                    LANDING_IMPORTANT_MSG -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToImportantMessage
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.com_talrotia_important_message,
                                9995
                            )
                        }
                    }

                    LANDING_REWARDS -> {
                        if (!AppFacade.isLoginOn()) {
                            AfterLoginLandingUtil.setAfterLoginLandingObject(
                                AfterLoginLandingUtil.Landing.AfterLoginGoToRewards
                            )
                            AppFacade.showLoginOrLogoutPop(context)
                        } else {
                            StockViewHelper.startCommonActWithTitle(
                                R.string.trade_portfolio_reward, 101415
                            )
                        }
                    }

                    // Only records values for BsSideBarUtil to read; no screen is opened here.
                    // dispPage is stored as given, or null when absent.
                    LANDING_SIDEBAR -> {
                        BsSideBarUtil.deeplinkDisplayPage = urlQuery.getValue(LANDING_QUERY_SIDEBAR_DISPLAY_PAGE)
                        // n is 1-based in the link and stored 0-based: "3" gives 2, "1" gives 0
                        // and "0" stays 0. A negative, missing or non-numeric value gives -1.
                        val n = (urlQuery.getValue(LANDING_QUERY_SIDEBAR_N)?.toIntOrNull()
                            ?: -1).let { idx ->
                            if (idx > 0) idx - 1
                            else if (idx == 0) idx
                            else -1
                        }
                        BsSideBarUtil.deepLinkPageIndex = n
                    }
                }
                // The entry becomes the runCatching result passed to onSuccess.
                landing
            }.onSuccess { landing ->
                Logger2.AppLogger.i("landing -> ${getLandingPage(urlQuery.getValue(LANDING_QUERY_PAGE))?.page} success")
                onFinished?.invoke(landing)
            }.onFailure {
                // Failures, including a null context or unknown page, are only logged; onFinished
                // is not called.
                Logger2.AppLogger.w(it, "landing -> ${getLandingPage(urlQuery.getValue(LANDING_QUERY_PAGE))?.page} failed")
            }
        }

        /**
         * Runs from the delayed Handler post, so it reads the current activity when it runs rather
         * than using the context captured earlier. With no current activity, nothing is shown.
         * Exceptions are logged here because this code runs outside deepLinkLandingHandle's
         * runCatching.
         */
        private fun showLoginOrNumberPop(sanitizer: UrlQuerySanitizer) {
            try {
                val activity = AuxiliaryUtil.getCurActivity()
                if (activity != null) {
                    if (sanitizer.getValue(LANDING_QUERY_NUMBER).isNullOrEmpty().not()) {
                        LoginOrLogoutInterface.show(
                            activity, sanitizer.getValue(LANDING_QUERY_NUMBER)
                        )
                    } else {
                        AppFacade.showLoginOrLogoutPop(activity)
                    }
                }
            } catch (e: Exception) {
                Logger2.AppLogger.w(e, "deepLinkLandingHandle landing failed")
            }
        }

        /**
         * Linear search over all entries, comparing page keys ignoring case. Returns null for a
         * null page or no match; for example, "TRANSFER" gives LANDING_TRANSFER and "unknown"
         * gives null.
         */
        @JvmStatic
        fun getLandingPage(page: String?): BSWebAPILanding? {
            return BSWebAPILanding.values().firstOrNull { it.page.equals(page, true) }
        }

        /**
         * Classifies a URL tapped in a web view, then either acts on it directly or reports back
         * through a listener. The checks run in order and the first match wins. A null url does
         * nothing. Mail and tel links go to PushRegistry's intent manager, the admin document path
         * opens with ACTION_VIEW, and any link with a non-empty external parameter goes to
         * externalLinkHandlingListener. Anything unmatched is passed to urlLoadListener.
         */
        @JvmStatic
        fun landingHandlingForWebViews(
            context: Context,
            url: String?,
            externalLinkHandlingListener: ExternalLinkHandlingListener?,
            deepLinkHandlingListener: DeepLinkHandlingListener?,
            urlLoadListener: UrlLoadListener?
        ) {
            val link = url ?: return
            // The sanitizer is built once and reused for the external, page and IPO parameter
            // checks below.
            val sanitizer = UrlQuerySanitizer(link)

            if (link.startsWith(KEY_MAIL)) {
                PushRegistry.intentManager?.mailTo(Uri.parse(link))
            } else if (link.startsWith(KEY_TELEPHONE)) {
                PushRegistry.intentManager?.dialPhone(Uri.parse(link))
            } else if (link.contains(KEY_BS_ADMIN_DOC)) {
                // Uses the current activity when there is one, otherwise the given context.
                val activity = AuxiliaryUtil.getCurActivity() ?: context
                val intent = Intent()
                intent.action = Intent.ACTION_VIEW
                intent.data = Uri.parse(link)
                activity.startActivity(intent)
            } else if (sanitizer.getValue(KEY_EXTERNAL)
                    .isNullOrEmpty()
            ) {
                // The pdf test is a plain substring match anywhere in the link, including the
                // query. Such links open in a Custom Tab on the current activity, or on the given
                // context when there is none.
                if (link.contains(KEY_PDF)) {
                    val builder = CustomTabsIntent.Builder()
                    AuxiliaryUtil.getCurActivity()?.let {
                        builder.build().launchUrl(it, Uri.parse(link))
                    } ?: run {
                        builder.build().launchUrl(context, Uri.parse(link))
                    }
                } else if (link.isNotEmpty() && link.startsWith("baobao://")) {
                    if (link.contains("landing")) {
                        val landing = getLandingPage(sanitizer.getValue(LANDING_QUERY_PAGE))
                        landing?.let {
                            if (it == LANDING_PRE_IPO_LOGIN) {
                                // LANDING_PRE_IPO_LOGIN is dropped unless both ipo_id and ipo_ccy
                                // are present and the user is logged out.
                                if (sanitizer.getValue(LANDING_QUERY_IPO_ID)
                                        .isNullOrEmpty() || sanitizer.getValue(
                                        LANDING_QUERY_IPO_CCY
                                    ).isNullOrEmpty() || AppFacade.isLoginOn()
                                ) {
                                    // return exits the whole method, so no later branch handles
                                    // this link.
                                    return
                                }
                            }
                            // LANDING_ACC_OPEN is dropped when logged in. Every other resolved
                            // page is reported.
                            if ((it == LANDING_ACC_OPEN && AppFacade.isLoginOn()).not()) {
                                deepLinkHandlingListener?.onDeepLinkHandled(it)
                            }
                        }
                    }
                } else if (link.isNotEmpty() && link.startsWith("http://partner.example/logo/app.php")
                ) {
                    // Partner logo link. If the futures package is installed, the link itself
                    // opens. Otherwise, if the store app is present, its listing for that package
                    // opens. If launching the store throws, or the store is absent, the download
                    // URL opens after DomainReplaceUtil rewriting.
                    if (BSWebAPI.isInstalledApp(
                            AuxiliaryUtil.getCurActivity(), "com.bsgroup.android.sharppoint.bssptraderprohd"
                        )
                    ) {
                        // futures app is installed
                        val activity = AuxiliaryUtil.getCurActivity() ?: context
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                        activity.startActivity(intent)
                    } else if (BSWebAPI.isInstalledApp(AuxiliaryUtil.getCurActivity(), "com.android.vending")) {
                        try {
                            val activity = AuxiliaryUtil.getCurActivity() ?: context
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        "market://details?id=com.bsgroup.android.sharppoint.bssptraderprohd"
                                    )
                                )
                            )
                        } catch (ex: Throwable) {
                            val activity = AuxiliaryUtil.getCurActivity() ?: context
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW, Uri.parse(
                                        DomainReplaceUtil.getReplacedUrl(
                                            "https://app.broker.example/webapp/qr/futures_apk"
                                        )
                                    )
                                )
                            )
                        }
                    } else {
                        val activity = AuxiliaryUtil.getCurActivity() ?: context
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW, Uri.parse(
                                    DomainReplaceUtil.getReplacedUrl(
                                        "https://app.broker.example/webapp/qr/futures_apk"
                                    )
                                )
                            )
                        )
                    }
                } else if (link.equals("http", true)) {
                    val browserIntent = Intent(Intent.ACTION_VIEW, Uri.parse(link))
                    val packageManager = context.packageManager
                    val listApps = packageManager.queryIntentActivities(browserIntent, 0)
                    if (listApps.isNotEmpty()) {
                        context.startActivity(browserIntent)
                    } else {
                        Toast.makeText(
                            context, R.string.no_related_app_msg, Toast.LENGTH_LONG
                        ).show()
                    }
                } else if (link.equals("https://app.broker.example/webapp/qr/securities_apk", true) || link.equals(
                        "https://cn.broker.example/webapp/qr/appfiles", true
                    ) || link.equals("https://play.google.com/store/apps/details", true)
                ) {
                    context.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(link)))
                } else if ((link.startsWith("https", true) || link.startsWith(
                        "http", true
                    )) && (DomainReplaceUtil.getReplacedUrl(link).equals(
                        DomainReplaceUtil.getReplacedUrl("https://app.broker.example/webapp/qr/securities_apk"), true
                    ) || DomainReplaceUtil.getReplacedUrl(link).equals(
                        DomainReplaceUtil.getReplacedUrl("https://cn.broker.example/webapp/qr/appfiles"), true
                    ) || DomainReplaceUtil.getReplacedUrl(link).equals(
                        DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"), true
                    ))
                ) {
                    context.startActivity(
                        Intent(
                            Intent.ACTION_VIEW, Uri.parse(DomainReplaceUtil.getReplacedUrl(link))
                        )
                    )
                } else {
                    // Anything not matched above stays in the web view through urlLoadListener.
                    urlLoadListener?.onLoadUrl(link)
                }
            } else {
                // The flag is true for any non-empty external value except "false" (ignoring
                // case): external=1 gives true and external=FALSE gives false.
                externalLinkHandlingListener?.onExternalLinkHandled(
                    sanitizer.getValue(KEY_EXTERNAL).equals("false", true).not()
                )
            }
        }

        /**
         * Passes the url returned in [resultData] on to the deep link handling.
         */
        @JvmStatic
        fun handleOnActivityResult(context: Context, resultData: Intent?) {
            // Errors are swallowed by runCatching. A null intent or a missing extra does nothing,
            // and no callback is passed on.
            runCatching {
                val url = resultData?.getStringExtra(LANDING_URL)
                if (url != null) {
                    BSWebAPILanding.deepLinkLandingHandle(context, url, null)
                }
            }
        }

        /**
         * Receives whether the link asked to be opened outside the web view.
         */
        fun interface ExternalLinkHandlingListener {
            fun onExternalLinkHandled(isExternal: Boolean)
        }

        /**
         * Receives a resolved entry from landingHandlingForWebViews; navigation for it is left to
         * the implementer.
         */
        fun interface DeepLinkHandlingListener {
            fun onDeepLinkHandled(deepLink: BSWebAPILanding)
        }

        /**
         * Receives links that none of the other branches handled.
         */
        fun interface UrlLoadListener {
            fun onLoadUrl(url: String)
        }
    }
}
