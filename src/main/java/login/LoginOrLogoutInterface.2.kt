package login

import android.content.Context
import android.content.Intent
import binding.UserBindingStore
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricAuthHelper
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import app.core.AppFacade
import app.ui.dialog.LoadingDialog
import app.ui.dialog.MessageDialog
import app.ui.dialog.TwoButtonDialog
import disclaimer.AfterLoginDisclaimerManager
import app.login.duplicate.DuplicateLoginController
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger
import session.login.LoginFlow
import app.login2.LoginDialog
import app.login2.LoginView

/**
 * Shows and dismisses the login and logout dialogs.
 */
object LoginOrLogoutInterface {
    private val loginFailureHandler = LoginLogoutImpl()

    /**
     * When a duplicate-login dialog is showing, only the first call restarts the activity, because
     * it sets isIntercept; later calls are skipped until something else clears that flag.
     */
    fun restartMainActivity(bLogin: Boolean) {
        val curActivity = AuxiliaryUtil.getCurActivity() ?: return
        val intent = Intent(curActivity, MainActivity::class.java)
        intent.putExtra("loginState", bLogin)
        val mainActivity = AuxiliaryUtil.getMainActivity()

        if (!DuplicateLoginController.isShowingDuplicateLoginDialog() || !DuplicateLoginController.isIntercept){
            DuplicateLoginController.isIntercept=true
            // The new MainActivity is started before the old activities finish, and the stored
            // main-activity reference is cleared so nothing keeps pointing at the finished
            // instance.
            curActivity.startActivity(intent)
            if (mainActivity != null) {
                mainActivity.finish()
                AppFacade.setMainActivity(null)
            }
            curActivity.finish()
        }
    }


    @JvmStatic
    fun dismiss() {
        Login.dismissLoginDialog()
        Logout.dismissLogoutDialog()
    }

    @JvmStatic
    fun isShowing(): Boolean = Login.isLoginDialogShowing() || Logout.isLogoutDialogShowing()

    @JvmStatic
    fun show(context: Context?) {
        // An empty username is passed to the login dialog.
        show(context, "")
    }

    object Login {
        var loginDialog: LoginDialog? = null
        private var dialog: LoadingDialog? = null

        private fun createLoginActionListener(
            context: Context,
            dialog: LoginDialog
        ): LoginView.LoginActionListener = LoginCallbacks(dialog, context)

        fun dismissDialog() {
            // The reference is kept when the loading dialog is not showing. It is cleared only
            // after a successful dismiss.
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
                dialog = null
            }
        }

        @JvmStatic
        fun clearLoginViews() {
            loginDialog = null
            AppFacade.snackBarLoginDialog = null
        }

        fun showLoginDialog(context: Context) {
            // This replaces any loading dialog that is already up, so at most one is tracked.
            dismissDialog()
            dialog = LoadingDialog.build(context) {
                setMessage(R.string.loading)
            }
            dialog?.show()
        }

        @JvmStatic
        fun dismissLoginDialog() {
            runCatching {
                // If dismiss throws, the failure is logged and loginDialog keeps its old value.
                loginDialog?.takeIf { it.isShowing }?.dismiss()
                loginDialog = null
            }.onFailure {
                Logger.w(it, "dismissLoginDialog failed")
            }
        }

        @JvmStatic
        fun enableWhenLoginFailed(context: Context, iVerfy: Int) {
            CoroutineScope(Dispatchers.Main).launch {
                // Restore binding state
                loginDialog?.apply {
                    // Determine whether to enable biometric authentication
                    // Authentication failed, need to determine whether to display the interface according to the previous status
                    val isBindedUserExist = UserBindingStore.isBindedUserExist(context)

                    // Biometric login is offered only when a bound user exists and biometric login
                    // is allowed. It is re-evaluated after every failure.
                    setEnableBiometricLogin(isBindedUserExist && BiometricAuthHelper.isAllowBiometricLogin(context))
                }
                // The logging-in flag is cleared before the failure handler runs.
                LoginFlow.setLoggingIn(false)
                loginFailureHandler.enableWhenLoginFailed(iVerfy)
            }
        }

        @JvmStatic
        fun isLoginDialogShowing(): Boolean = loginDialog?.isShowing ?: false

        @JvmStatic
        fun refreshWindowAttr() {
            // isShowing() also counts the logout dialog. Only a showing login dialog is refreshed.
            if (isShowing()) {
                loginDialog?.takeIf { it.isShowing }?.refreshWindowAttr()
            }
        }

        @JvmStatic
        fun removeLoginDialogDismissCallback() {
            runCatching { loginDialog?.setOnDismissListener(null) }
        }

        @JvmStatic
        fun showLogin(context: Context, username: String?) {
            CoroutineScope(Dispatchers.Main).launch {
                // Any earlier login dialog is closed first, so only one is held in loginDialog.
                dismissLoginDialog()
                StockViewHelper.setGAscreen("Login")
                val dialog = LoginDialog(context)
                dialog.setLoginViewActionListener(createLoginActionListener(context, dialog))
                // Initialisation runs off the main thread. loginDialog is assigned only after it
                // returns, so isLoginDialogShowing stays false while init runs.
                withContext(Dispatchers.IO) {
                    InitLoginCoroutine(context, username, dialog)
                }
                loginDialog = dialog
            }
        }

        suspend fun enableViews(iVerfy: Int) = withContext(Dispatchers.Main) {
            EnableViewsCoroutine(iVerfy)
        }

        fun importUserNumber(userName: String) {
            CoroutineScope(Dispatchers.Main).launch {
                ImportUserNumberCoroutine(userName)
            }
        }

        fun runEnterpriseChecking() {
            CommonUtils.sendMessage(5)
        }
    }

    object Logout {
        private var logoutDialog: MessageDialog? = null

        @JvmStatic
        fun dismissLogoutDialog() {
            runCatching {
                logoutDialog?.takeIf { it.isShowing }?.dismiss()
                logoutDialog = null
            }.onFailure {
                Logger.w(it, "dismissLogoutDialog failed")
            }
        }

        private fun TwoButtonDialog.Builder.setLogoutMessage() {
            // isLoginPopupShown switches both the message and the button labels between relogin
            // and plain logout.
            setMessage(if (StockViewHelper.isLoginPopupShown) R.string.relogin else R.string.com_talrotia_logout_req)
            setButtonLeft(
                if (StockViewHelper.isLoginPopupShown) com.qualevik.fidosdklib.R.string.no
                else R.string.com_talrotia_cancel,
            ) {
                LoginOrLogoutInterface.dismiss()
                if (StockViewHelper.isLoginPopupShown) {
                    // An empty fragment list makes the index -1. runCatching swallows that, and
                    // the flag below is still reset.
                    runCatching {
                        StockViewHelper.isWindowHandled = true
                        val fragments = AuxiliaryUtil.getCurActivity().supportFragmentManager.fragments
                        fragments[fragments.size - 1].onResume()
                    }
                }
                StockViewHelper.isLoginPopupShown = false
                StockViewHelper.setGAevent("Exit", "Exit_Cancel")
            }
            setButtonRight(
                if (StockViewHelper.isLoginPopupShown) com.qualevik.fidosdklib.R.string.yes
                else R.string.com_talrotia_confirm,
            ) {
                if (StockViewHelper.gestureHintShown) {
                    StockViewHelper.isPendingRefresh = true
                }
                // clearLandingParams runs after goToLogout, so its isLoginOn check sees the state
                // goToLogout leaves.
                AppFacade.goToLogout()
                LoginOrLogoutInterface.dismiss()
                LoginOrLogoutInterface.clearLandingParams()
                StockViewHelper.setGAevent("Exit", "Exit_OK")
                AfterLoginDisclaimerManager.setHadShownDisclaimerDialog(false)
            }
        }

        @JvmStatic
        fun isLogoutDialogShowing(): Boolean = logoutDialog?.isShowing ?: false

        /**
         * Closes any login or logout dialog first, so the two never stack.
         */
        fun showLogout(context: Context) {
            LoginOrLogoutInterface.dismiss()
            logoutDialog = MessageDialog.createTwinButtonMessageDialog(context) {
                setLogoutMessage()
            }.apply {
                // The gesture hint flag is reset however the dialog closes.
                setOnDismissListener { StockViewHelper.gestureHintShown = false }
                show()
            }
        }
    }

    internal suspend fun preferenceSelect(context: Context, preference: UserConnectionPreference, dialog: LoginDialog) {
        ConnectionRouteSwitchingUtils.setUserConnectionPreference(context, preference) { preferenceSwitch(dialog, preference) }
    }

    private suspend fun preferenceSwitch(dialog: LoginDialog, preference: UserConnectionPreference) {
        // The preference callback may arrive off the main thread. The dialog is updated on Main,
        // and then the loading dialog is removed.
        withContext(Dispatchers.Main) {
            preferenceApply(dialog, preference)
        }
    }

    private suspend fun preferenceApply(dialog: LoginDialog, preference: UserConnectionPreference) {
        dialog.setUserConnectionPreference(preference)
        Login.dismissDialog()
    }

    fun clearLandingParams() {
        StockViewHelper.isQuoteModeSwitched = false
        StockViewHelper.regionRestricted = false
        StockViewHelper.gestureHintShown = false
        StockViewHelper.isNewsFilterEnabled = false
        StockViewHelper.isPendingTradeLogin = false
        // After-login landing targets are dropped only when no user is logged in.
        if (!AppFacade.isLoginOn()) {
            AfterLoginLandingUtil.clearAfterLoginLanding()
            BSWebAPI.landingTarget = ""
        }
    }

    @JvmStatic
    fun show(context: Context?, username: String?) {
        // A null context makes this a no-op. Otherwise a logged-in user gets the logout prompt and
        // anyone else the login dialog.
        if (context == null) return
        if (AppFacade.isLoginOn())
            Logout.showLogout(context)
        else
            Login.showLogin(context, username)
    }

}
