/*
 * Shows either a login dialog or a logout confirmation, depending on whether AppFacade reports an
 * active login, and keeps one reference to each in singleton objects so later calls can dismiss,
 * query or refresh them. Login builds its dialog on the main thread, attaches an action listener,
 * runs the setup and only then stores it. On failure it re-enables biometric and passkey options
 * and clears the logging-in flag. Logout builds a two-button prompt whose text and actions depend
 * on StockViewHelper flags, and helpers reset landing flags and restart MainActivity.
 */
package login2

import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import app.qualevik.BindedSecuritiesHelper
import app.disclaimer.DisclaimerDialogManager
import app.login.LoginDialog
import app.login.LoginView
import app.passkey2.PasskeyFacade
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import login.LoginManager
import login3.DuplicateLoginController
import app.core.AppFacade
import ui.dialog.BaseMessageDialog
import ui.dialog.LoadingDialog

object LoginOrLogoutInterface {
    /**
     * Shared callback; enableWhenLoginFailed hands control to it after the dialog options and the
     * logging-in flag are reset.
     */
    @JvmField
    val loginFailureHandler = LoginLogoutCallback()

    /**
     * Dismisses login / logout dialog.
     */
    @JvmStatic
    fun dismiss() {
        // Each dismiss catches its own errors, so a failure here still lets the logout dialog be
        // dismissed.
        Login.dismissLoginDialog()
        Logout.dismissLogoutDialog()
    }

    /**
     * Returns true if login / logout dialog is showing.
     * @return `true` if showing; `false` otherwise.
     */
    @JvmStatic
    fun isShowing(): Boolean = Login.isLoginDialogShowing() || Logout.isLogoutDialogShowing()

    object Login {
        // Set only at the end of showLogin's coroutine. It is null while setup runs, because the
        // old dialog is dismissed and cleared first.
        var loginDialog: LoginDialog? = null
        private var loadingDialog: LoadingDialog? = null

        /**
         * Clears the login dialog and snack bar login dialog references.
         */
        @JvmStatic
        fun clearLoginViews() {
            // Drops the references without dismissing anything, unlike dismissLoginDialog.
            loginDialog = null
            AppFacade.setSnackBarLoginDialog(null)
        }

        @JvmStatic
        fun dismissLoginDialog() {
            try {
                loginDialog?.takeIf { it.isShowing }?.dismiss()
                loginDialog = null
            } catch (e: Throwable) {
                Logger2.w(e, "dismissLoginDialog failed")
            }
        }

        @JvmStatic
        /**
         * Enables fields and controls when login request failure occurs.
         */
        fun enableWhenLoginFailed(context: Context, currentTab: Int) {
            // Runs in a new main-thread scope, so the caller returns before the options are
            // updated.
            CoroutineScope(Dispatchers.Main).launch {
                val isBinded = BindedSecuritiesHelper.isBindedUserExist(context)
                // Biometric login is offered only when a bound user exists and biometric login is
                // allowed. A bound user with biometrics disallowed gets it disabled.
                loginDialog?.setEnableBiometricLogin(
                    isBinded && BiometricLoginManager.isAllowBiometricLogin(context)
                )
                loginDialog?.setEnablePasskeyLogin(
                    isBinded && PasskeyFacade.isPasskeyFeatureAvailable(context)
                )
                // Cleared before the callback runs, so the callback sees login as no longer in
                // progress.
                LoginManager.setLoggingIn(false)
                loginFailureHandler.enableWhenLoginFailed(currentTab)
            }
        }

        @JvmStatic
        fun isLoginDialogShowing(): Boolean = loginDialog?.isShowing == true

        @JvmStatic
        fun refreshWindowAttr() {
            // isShowing() is also true when only the logout dialog shows, so the second check
            // limits this to the login dialog.
            if (isShowing() && loginDialog?.isShowing == true) {
                loginDialog?.refreshWindowAttr()
            }
        }

        @JvmStatic
        fun removeLoginDialogDismissCallback() {
            try {
                // The typed null selects the OnDismissListener setter overload. Any error is
                // ignored.
                loginDialog?.setOnDismissListener(null as? DialogInterface.OnDismissListener)
            } catch (t: Throwable) {
            }
        }

        /**
         * Creates and shows login dialog.
         * @param username - a string value indicating the login number (nullable).
         */
        @JvmStatic
        fun showLogin(context: Context, username: String?) {
            CoroutineScope(Dispatchers.Main).launch {
                // Removes any earlier login dialog, so only one is tracked.
                dismissLoginDialog()

                StockViewHelper.setGAscreen("Login")
                val dialog = LoginDialog(context)
                // The listener is attached before setup shows the dialog.
                dialog.setLoginViewActionListener(createLoginViewActionListener(context, dialog))
                // The setup runs on the main thread, where it configures and shows the dialog.
                withContext(Dispatchers.Main) {
                    LoginSetupLambda(context, username, dialog)
                }
                // Until this point isLoginDialogShowing reports false, even if setup has already
                // shown the dialog.
                loginDialog = dialog
            }
        }

        fun createLoginViewActionListener(context: Context, dialog: LoginDialog): LoginView.ActionListener = LoginDialogHandler(dialog, context)

        fun dismissLoadingDialog() {
            // A reference to a dialog that is not showing is kept until showLoadingDialog replaces
            // it.
            if (loadingDialog?.isShowing == true) {
                loadingDialog?.dismiss()
                loadingDialog = null
            }
        }

        fun showLoadingDialog(context: Context) {
            // Replaces any earlier loading dialog, so at most one is referenced.
            dismissLoadingDialog()
            loadingDialog = LoadingDialog.build(context) {
                setMessage(R.string.loading)
            }
            loadingDialog?.show()
        }

        suspend fun enableViews(currentTab: Int) {
            withContext(Dispatchers.Main) {
                // Re-enables input and focuses the field for currentTab.
                enableViewsLambda(currentTab)
            }
        }

        /**
         * Imports user number to login number field.
         * @param userName - user number
         */
        fun importUserNumber(userName: String) {
            CoroutineScope(Dispatchers.Main).launch {
                importUserNumberLambda(userName)
            }
        }

        fun runEnterpriseChecking() {
            CommonUtils.sendMessage(5)
        }
    }

    object Logout {
        private var logoutDialog: BaseMessageDialog? = null

        @JvmStatic
        fun dismissLogoutDialog() {
            try {
                logoutDialog?.takeIf { it.isShowing }?.dismiss()
                logoutDialog = null
            } catch (e: Throwable) {
                Logger2.w(e, "dismissLogoutDialog failed")
            }
        }

        @JvmStatic
        fun isLogoutDialogShowing(): Boolean = logoutDialog?.isShowing == true

        /**
         * Creates and shows logout dialog.
         */
        fun showLogout(context: Context) {
            // Dismisses both login and logout dialogs before building the new prompt.
            dismiss()
            val dialog = BaseMessageDialog.createTwinButtonMessageDialog(context) {
                // needShowDassDialog turns the prompt into a re-login question with yes/no labels
                // instead of the logout cancel/confirm labels.
                setMessage(if (StockViewHelper.needShowDassDialog) R.string.relogin else R.string.com_talrotia_logout_req)
                setButtonLeft(
                    if (StockViewHelper.needShowDassDialog) com.qualevik.fidosdklib.R.string.no else R.string.com_talrotia_cancel
                ) {
                    LoginOrLogoutInterface.dismiss()

                    try {
                        // Sets needMsgDaon and re-runs onResume on the last fragment of the
                        // current activity. Failures are swallowed, such as an empty fragment
                        // list, which would index -1.
                        if (StockViewHelper.needShowDassDialog) {
                            StockViewHelper.needMsgDaon = true
                            val list = AuxiliaryUtil.getCurActivity()
                                .supportFragmentManager.fragments
                            list[list.size - 1].onResume()
                        }
                    } catch (t: Throwable) {
                    }
                    // Reset on cancel whether or not it was set.
                    StockViewHelper.needShowDassDialog = false
                    StockViewHelper.setGAevent("Exit", "Exit_Cancel")
                }
                setButtonRight(
                    if (StockViewHelper.needShowDassDialog) com.qualevik.fidosdklib.R.string.yes else R.string.com_talrotia_confirm
                ) {
                    // Copied into logoutUpdate8Landing first, because clearLandingParams and the
                    // dismiss listener both reset update8Landing.
                    if (StockViewHelper.update8Landing) {
                        StockViewHelper.logoutUpdate8Landing = true
                    }
                    AppFacade.goToLogout()
                    LoginOrLogoutInterface.dismiss()
                    LoginOrLogoutInterface.clearLandingParams()

                    StockViewHelper.setGAevent("Exit", "Exit_OK")
                    // Reset so the disclaimer dialog can be shown again.
                    DisclaimerDialogManager.hadShownDisclaimerDialog = false
                }
            }
            // Runs on every dismissal, whichever button closed the dialog.
            dialog.setOnDismissListener {
                StockViewHelper.update8Landing = false
            }
            dialog.show()
            logoutDialog = dialog
        }
    }

    @JvmStatic
    fun show(context: Context?) {
        // Uses an empty username when none is given.
        show(context, "")
    }

    fun startMainActivity(autoLogin: Boolean) {
        val curActivity = AuxiliaryUtil.getCurActivity()
        if (null != curActivity) {
            val intent = Intent(curActivity, MainActivity::class.java)
            intent.putExtra("loginState", autoLogin)
            val mainActivity = AuxiliaryUtil.getMainActivity()
            // Skipped only when the duplicate-login dialog is showing and interception is already
            // on. Setting intercept here makes a repeat call during that dialog a no-op.
            if (!DuplicateLoginController.isShowingDuplicateLoginDialog() || !DuplicateLoginController.isIntercept()) {
                DuplicateLoginController.setIntercept(true)
                curActivity.startActivity(intent)
                // The old main activity is finished and its reference cleared, then the current
                // activity is finished after the new one starts.
                if (mainActivity != null) {
                    mainActivity.finish()
                    AppFacade.setMainActivity(null)
                }
                curActivity.finish()
            }
        }
    }

    fun clearLandingParams() {
        StockViewHelper.summaryLanding = false
        StockViewHelper.pendingLanding = false
        StockViewHelper.update8Landing = false
        StockViewHelper.redirectLanding = false
        StockViewHelper.resumeLanding = false

        // After-login landing and bsLoc are cleared only when no login is active. The five flags
        // above are reset in every case.
        if (!AppFacade.isLoginOn()) {
            AfterLoginLandingUtil.clearAfterLoginLanding()
            BSWebAPI.bsLoc = ""
        }
    }

    @JvmStatic
    fun show(context: Context?, number: String?) {
        // A null context shows nothing.
        if (context == null) return
        if (AppFacade.isLoginOn()) {
            Logout.showLogout(context)
        } else {
            Login.showLogin(context, number)
        }
    }
}
