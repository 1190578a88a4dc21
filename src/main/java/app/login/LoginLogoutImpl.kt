/*
 * Implements the library's login and logout callbacks by changing shared static state in
 * StockViewHelper, AfterLoginLandingUtil, ServerConfig, APIUtil and the LoginDialog holder. After
 * a successful login it carries pending navigation flags forward, starts background requests,
 * restarts the main activity in logged-in mode and then dismisses the login dialog. Logout posts a
 * logout request and resets session, domain and crash-reporting state before restarting in
 * logged-out mode. A failed login restores the same server and trade-domain defaults on the main
 * thread and re-enables the dialog's views.
 */
package app.login

import android.content.Context
import app.notice.AccountStatusDialogs
import app.core.AppFacade
import app.ipo.ListedIpoCache
import app.login.LoginOrLogoutInterface.LoginDialog
import app.request.api.ApiRequests
import app.request.util.APIUtil
import app.request.BsSessionTokenUtil
import app.serverconfig.ServerConfig
import app.session.UserPrefs
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricAuthHelper
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginUtil
import com.dorravio.android.talrotia.login.util.LoginResultHandler
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.dorravio.android.talrotia.screen.quote.QuoteUtils
import com.dorravio.android.talrotia.screen.trade.TradeUtil
import com.dorravio.android.talrotia.sidebar.BsSideBarUtil
import com.dorravio.android.talrotia.util.FirebaseCrashlyticsUtil
import com.dorravio.android.request.DefaultResponse
import com.dorravio.android.request.ResponseCallback
import com.talrotia.library.android.interfaces.LoginLogoutInterface
import com.talrotia.library.android.util.BooleanResultListener
import com.talrotia.library.android.util.ConfigurationUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.UserInfoUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPI
import app.qualevik.BindedSecuritiesHelper
import logging.Logger
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Holds no fields of its own; every method works through shared singletons or the login dialog.
 */
class LoginLogoutImpl : LoginLogoutInterface {

    override fun onLogOnSuccess(userName: String) {
        LoginDialog.removeLoginDialogDismissCallback()
        FirebaseCrashlyticsUtil.setUserId(userName)
        // Clearing before addAll makes pendingIdList an exact copy of selectedIdList, so pending
        // ids from an earlier login are not carried over.
        StockViewHelper.pendingIdList.clear()
        StockViewHelper.pendingIdList.addAll(StockViewHelper.selectedIdList)
        if (StockViewHelper.isQuoteModeSwitched) StockViewHelper.isFromWidget = true
        if (StockViewHelper.regionRestricted) AfterLoginLandingUtil.afterLoginGotoTrade = true
        // Either regionRestricted or gestureHintShown sends the user to trade after login, and
        // gestureHintShown also sets the pending refresh.
        if (StockViewHelper.gestureHintShown) {
            AfterLoginLandingUtil.afterLoginGotoTrade = true
            StockViewHelper.isPendingRefresh = true
        }
        if (StockViewHelper.isNewsFilterEnabled) StockViewHelper.isPendingRefresh = true

        // The pending menu id is appended after the copy above, so it comes last in pendingIdList.
        // lv2Code and activityArgs are only touched when settingsArgs is non-null.
        if (StockViewHelper.pendingTradeLogin) {
            val args = StockViewHelper.settingsArgs
            if (args != null) {
                QuoteUtils.lv2Code = args.getString("lv2Code")
                StockViewHelper.activityArgs = StockViewHelper.settingsArgs
            }
            StockViewHelper.pendingIdList.add(StockViewHelper.pendingMenuId)
            StockViewHelper.comActMapCache[StockViewHelper.pendingMenuId] = StockViewHelper.placeOrderLabel
        }
        AccountStatusDialogs.setNeedToShowAccountStatusDialog(true)
        BSWebAPI.requestBsUsProductMapCode(AuxiliaryUtil.isUATAccount())
        // preload the listed IPO cache
        ListedIpoCache.refreshListedIpoCache()
        LoginOrLogoutInterface.restartMainActivity(true)
        // Update type becomes 1 when either the HK or the US quote-type check is true, otherwise
        // -1.
        SettingLibHelper.setUpdateType(if (ConfigurationUtils.isHkQuoteTypeSs() || ConfigurationUtils.isUSQuoteTypeSs()) 1 else -1)
        // Runs after the restart request, and does nothing if no login dialog is held.
        dismiss()
    }

    override fun onLogout(activity: Context) {
        QuoteUtils.rtData.setCode(null)
        TradeUtil.dismissSessionExpiredDialog()
        // The outcome of the logout request is ignored: a failure is only logged, and the local
        // teardown below continues either way. The session id is read here, before the reset calls
        // that follow.
        ApiRequests.postUserLogout(
            activity,
            object : ResponseCallback<DefaultResponse> {
                override fun onFailure(e: Throwable) {
                    Logger.w(
                        e,
                        "onLogout postUserLogout failed"
                    )
                }

                override fun onResponse(response: DefaultResponse?) {
                    // do nothing
                }
            },
            LoginResultHandler.getSessionID()
        )
        AppFacade.cancelTimerForSessionExpired()
        // Runs in a new IO scope that is not awaited, so the token may be cleared after
        // restartMainActivity(false) has already run.
        CoroutineScope(Dispatchers.IO).launch { BsSessionTokenUtil.clearSessionToken() }
        LoginResultHandler.resetGameServer()
        LoginResultHandler.resetLoginPromptMessage()
        ServerConfig.isSupportNewAPIServer = false
        FirebaseCrashlyticsUtil.setUserId(null)
        // Sets the trade domain back to the string-resource default and then resets ServerConfig's
        // trade domain. enableWhenLoginFailed repeats this same pair.
        APIUtil.setTradeDomain(AuxiliaryUtil.getString(R.string.domain_bs_trade))
        ServerConfig.resetTradeDomain()
        AccountStatusDialogs.setNeedToShowAccountStatusDialog(false)
        LoginOrLogoutInterface.restartMainActivity(false)
    }

    override fun promptBiometricRegistration(
        ctx: Context,
        userName: String,
        token: String?,
        callback: BooleanResultListener
    ) {
        // When biometric login is not allowed, nothing runs and callback is never invoked.
        if (BiometricAuthHelper.isAllowBiometricLogin(ctx)) {
            // Registration starts on the main dispatcher. The scope is not stored, so this code
            // never cancels it.
            MainScope().launch {
                BiometricAuthHelper.LoginPagePrompt.registerBiometricAuthentication(
                    ctx,
                    userName,
                    LoginResultHandler.getSessionID(),
                    token,
                    object : BiometricAuthHelper.BiometricAuthCallback {
                        override fun onError(errString: String) {
                            callback.onResult(false)
                        }

                        override fun onSuccess() {
                            callback.onResult(true)
                        }

                        // A single failed attempt does not report to callback; only onError or
                        // onSuccess completes it.
                        override fun onAttemptFailed(reasonToString: String) {
                        }
                    })
            }
        }
    }

    override fun requestBsSideBarAPI(ctx: Context, userName: String, callback: () -> Unit) {
        BsSideBarUtil.requestSideBarSettings(
            ctx,
            !BindedSecuritiesHelper.getBindedUsers(ctx).find {
                it.userDisplayName.equals(
                    userName,
                    ignoreCase = true
                )
            }?.userDisplayName.isNullOrEmpty(), false, callback
        )
    }

    override fun saveUserInfo(mContext: Context) {
        // If no login dialog is held, nothing is saved.
        LoginDialog.loginDialog?.getLoginInfo { acc: String, loginPassword: String, remember: Boolean ->
            saveLoginUser(
                mContext,
                acc,
                loginPassword,
                remember
            )
        }
    }

    private fun saveLoginUser(
        it: Context,
        acc: String,
        loginPassword: String,
        rememberPassword: Boolean
    ) {

        // The last login id is saved only for a matched bound user with a non-empty name, and it
        // stores that user's spelling rather than acc. UserInfoUtil.saveUserInfo runs in every
        // case.
        val user = BindedSecuritiesHelper.getBindedUsers(it).find { user -> user.userDisplayName.equals(acc, ignoreCase = true) }
        if (user != null) {
            user.userDisplayName?.let { name ->
                if (name.isNotEmpty()) {
                    UserPrefs.saveLastLoginUserId(name)
                }
            }
        }
        UserInfoUtil.saveUserInfo(it, acc, rememberPassword)
    }

    override fun dismiss() {
        // clearLoginViews runs only when a dialog was held.
        LoginDialog.loginDialog?.let {
            it.dismiss()
            LoginDialog.clearLoginViews()
        }
    }

    override suspend fun enableWhenLoginFailed(active: Int) {
        // Switching to Main lets callers on any dispatcher safely touch the dialog views.
        withContext(Dispatchers.Main) {
            LoginDialog.enableViews(active)
            LoginResultHandler.resetGameServer()
            LoginResultHandler.resetLoginPromptMessage()
            ServerConfig.isSupportNewAPIServer = false
            APIUtil.setTradeDomain(AuxiliaryUtil.getString(R.string.domain_bs_trade))
            ServerConfig.resetTradeDomain()
        }
    }

    override fun startEnterpriseChecking(ctx: Context, onProceed: (Boolean) -> Unit) {
        // Passes onProceed through unchanged, so the result reaches the caller's callback.
        EnterpriseLoginUtil.startChecking(ctx, onProceed)
    }
}
