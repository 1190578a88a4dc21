/*
 * Implements the LoginLogoutInterface hooks. A successful login resets tabs and sets
 * StockViewHelper flags, then starts several refreshes and opens the main activity logged in. Only
 * then does it close the login dialog. Logout posts the logout request and launches background
 * session cleanup. It then resets server and domain settings and opens the main activity logged
 * out. The other hooks gate biometric and passkey prompts, match bound users for side-bar and
 * saved-user data, and pass enterprise checks to EnterpriseLoginUtil.
 */
package login2

import android.content.Context
import app.chart.StatusCallback
import app.chart.SuccessCallback
import app.api.request.GeneralApiRequests
import app.qualevik.BindedSecuritiesHelper
import app.ipo.ListedIpoCache
import app.notice.AccountStatusDialogs
import app.passkey2.PasskeyFacade
import com.dorravio.android.talrotia.screen.quote.QuoteUtils
import app.request.APIUtil
import app.session.UserDataStore
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.sidebar.BsSideBarUtil
import com.dorravio.android.talrotia.util.FirebaseCrashlyticsUtil
import com.talrotia.library.android.interfaces.LoginLogoutInterface
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.UserInfoUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.core.AppFacade
import app.serverconfig.ServerConfig

class LoginLogoutCallback : LoginLogoutInterface {


    override fun dismiss() {
        // With no login dialog this does nothing; otherwise clearLoginViews runs after the dialog
        // is dismissed.
        LoginOrLogoutInterface.Login.loginDialog?.let {
            it.dismiss()
            LoginOrLogoutInterface.Login.clearLoginViews()
        }
    }

    override suspend fun enableWhenLoginFailed(focusField: Int) {
        // Runs EnableViewsAfterLoginFailure on the main dispatcher regardless of the caller's
        // dispatcher, suspending until it returns.
        withContext(Dispatchers.Main) {
            EnableViewsAfterLoginFailure(focusField)
        }
    }

    override fun onLogOnSuccess(username: String?) {
        // Removed before the dismiss() at the end of this method, so that dismissal happens with
        // the callback already gone.
        LoginOrLogoutInterface.Login.removeLoginDialogDismissCallback()
        FirebaseCrashlyticsUtil.setUserId(username)
        // Reset tab ids to default
        StockViewHelper.tabIds.clear()
        StockViewHelper.tabIds.addAll(StockViewHelper.defaultTabIds)
        if (StockViewHelper.pendingRefresh)
            StockViewHelper.refreshRequested = true

        // gotoTradeFlag and gotoTradeAlt both set afterLoginGotoTrade, while gotoTradeAlt and
        // landingFlagAlt both set landingFlag; none of these branches clears a flag.
        if (StockViewHelper.gotoTradeFlag) {
            AfterLoginLandingUtil.afterLoginGotoTrade = true
        }

        if (StockViewHelper.gotoTradeAlt) {
            AfterLoginLandingUtil.afterLoginGotoTrade = true
            StockViewHelper.landingFlag = true
        }

        if (StockViewHelper.landingFlagAlt) {
            StockViewHelper.landingFlag = true
        }
        // The pending bundle's lv2Code goes to QuoteUtils and the bundle becomes savedBundle; a
        // null pendingBundle skips only that step, and the menu id is still appended and mapped to
        // placeOrderLabel.
        if (StockViewHelper.restoreComAct) {
            StockViewHelper.pendingBundle?.apply {
                QuoteUtils.lv2Code = getString("lv2Code")
                StockViewHelper.savedBundle = StockViewHelper.pendingBundle
            }
            StockViewHelper.tabIds.add(StockViewHelper.pendingMenuId)
            StockViewHelper.comActMapCache[StockViewHelper.pendingMenuId] = StockViewHelper.placeOrderLabel
        }
        AccountStatusDialogs.setNeedToShowAccountStatusDialog(true)
        BSWebAPI.requestBsUsProductMapCode(AuxiliaryUtil.isUATAccount())
        ListedIpoCache.refreshListedIpoCache()
        LoginOrLogoutInterface.startMainActivity(true)
        if (ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isUSQuoteTypeSs()) {
            SettingLibHelper.setUpdateType(1)
        } else {
            SettingLibHelper.setUpdateType(-1)
        }

        dismiss()
    }

    override fun onLogout(context: Context) {
        QuoteUtils.getRtData().code = null
        TradeUtil.dismissSessionExpiredDialog()
        GeneralApiRequests.postUserLogout(context, LogoutResponseCallback(), LoginUtil.getSessionID())
        AppFacade.cancelTimerForSessionExpired()
        // Cleanup runs in a new IO coroutine tied to no lifecycle, so the resets below proceed
        // without waiting for it.
        CoroutineScope(Dispatchers.IO).launch {
            LogoutSessionLambda()
        }
        LoginUtil.resetGameServer()
        LoginUtil.resetLoginPromptMessage()
        ServerConfig.isSupportNewAPIServer = false
        FirebaseCrashlyticsUtil.setUserId(null)
        APIUtil.setTradeDomain(AuxiliaryUtil.getString(R.string.domain_bs_trade))
        ServerConfig.resetTradeDomain()
        AccountStatusDialogs.setNeedToShowAccountStatusDialog(false)
        LoginOrLogoutInterface.startMainActivity(false)
    }

    override fun promptBiometricRegistration(
        context: Context,
        username: String?,
        ipAddress: String?,
        callback: SuccessCallback?
    ) {
        // If biometric login is not allowed, the callback gets false at once. Otherwise the prompt
        // runs in a new MainScope coroutine with a null username passed as "".
        if (BiometricLoginManager.isAllowBiometricLogin(context)) {
            MainScope().launch {
                PromptBiometricRegistrationLambda(context, username.orEmpty(), ipAddress, callback)
            }
        } else {
            callback?.onResult(false)
        }
    }

    override fun promptPasskeyRegistration(
        context: Context,
        username: String?,
        ipAddress: String?,
        callback: StatusCallback?
    ) {
        if (PasskeyFacade.isAllowPasskeyLogin(context)) {
            MainScope().launch {
                PromptPasskeyRegistrationLambda(context, username.orEmpty(), ipAddress, callback)
            }
        } else {
            callback?.onResult(false)
        }
    }

    override fun requestBsSideBarAPI(context: Context, username: String?, callback: () -> Unit) {
        // True only when a bound user's display name equals username ignoring case and is
        // non-empty, e.g. "abc" against "ABC"; a null username never yields true.
        val binded = BindedSecuritiesHelper.getBindedUsers(context).find {
            it.userDisplayName.equals(username, true)
        }?.userDisplayName?.isNotEmpty() == true
        BsSideBarUtil.requestSideBarSettings(context, binded, false, callback)
    }

    override fun saveUserInfo(context: Context) {
        // Saves the matched bound user's stored display name as the last login id, so its case may
        // differ from the typed username, which is what saveUserInfo receives.
        LoginOrLogoutInterface.Login.loginDialog?.getLoginInfo { username, _, rememberMe ->
            val user = BindedSecuritiesHelper.getBindedUsers(context).find {
                it.userDisplayName.equals(username, true)
            }
            user?.userDisplayName?.takeIf { it.isNotEmpty() }?.let { UserDataStore.saveLastLoginUserId(it) }

            UserInfoUtil.saveUserInfo(
                context,
                username,
                rememberMe,
            )
        }
    }

    override fun startEnterpriseChecking(
        context: Context,
        onProceed: (Boolean) -> Unit
    ) {
        EnterpriseLoginUtil.startChecking(context, onProceed)
    }

}
