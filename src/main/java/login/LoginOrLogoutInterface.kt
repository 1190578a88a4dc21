/*
 * Routes a "show" request to either a logout confirmation or the login dialog, depending on
 * whether a session is logged in. Object-level fields hold the login dialog, a loading spinner and
 * the logout dialog, so any caller can query or dismiss them. Login builds a LoginDialog, attaches
 * a LoginCallbacks listener, fills it on the main thread and shows it only if it is still the
 * tracked instance. Button callbacks then start login checks, connection-route changes and
 * second-factor dialogs. Logout builds a two-button dialog whose confirm button logs out and
 * resets the landing flags that closing the login dialog also resets.
 */
package login

import android.app.Dialog
import android.content.Context
import android.content.Intent
import android.view.View

import androidx.activity.ComponentActivity
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.LifecycleCoroutineScope
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.lifecycleScope

import app.pendingaction.approval.AppPendingActionApprovalUtil

import app.qualevik.BindedSecuritiesHelper

import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricAuthHelper
import com.dorravio.android.talrotia.screen.open_acc.BSCreateAccountFramingActivity
import com.dorravio.android.talrotia.util.DeviceInfo2
import com.talrotia.library.android.interfaces.MenuChangeCallBack
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.UserInfoUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.basefragments.FidoLoginActivity
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper.UserData

import app.core.AppFacade

import twofa.DialogFactory
import twofa.PasscodeDialogs

import disclaimer.LoginDisclaimerDialog

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

import app.ui.route.ConnectionRouteDialog

import app.ui.spinner.DataModel

import app.login2.LoginDialog
import app.login2.LoginView
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.mq.bs.BSWebAPI
import ui.dialog.LoadingDialog
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog
import disclaimer.AfterLoginDisclaimerManager
import app.login.duplicate.DuplicateLoginController
import logging.Logger
import session.login.LoginFlow

/**
 * Shows and dismisses the login and logout dialogs.
 */
object LoginOrLogoutInterface {
    /**
     * One LoginLogoutImpl instance is shared: it is registered with AppFacade during login setup,
     * receives the failure code from enableWhenLoginFailed and handles the cancel button, so any
     * state it keeps spans all three paths.
     */
    private val loginFailureHandler = LoginLogoutImpl()

    /**
     * Relaunches MainActivity with a "loginState" extra, then finishes the old main activity and
     * the current one. It returns early when there is no current activity.
     */
    fun restartMainActivity(bLogin: Boolean) {
        val curActivity = AuxiliaryUtil.getCurActivity() ?: return
        val intent = Intent(curActivity, MainActivity::class.java)
        intent.putExtra("loginState", bLogin)
        val mainActivity = AuxiliaryUtil.getMainActivity()

        // Runs when no duplicate-login dialog is showing or the intercept flag is still false, and
        // then sets that flag. For example, dialog showing with flag false runs once; a second
        // call while the dialog still shows is skipped.
        if (!DuplicateLoginController.isShowingDuplicateLoginDialog() || !DuplicateLoginController.isIntercept){
            DuplicateLoginController.isIntercept=true
            curActivity.startActivity(intent)
            if (mainActivity != null) {
                mainActivity.finish()
                // The stale main activity reference is cleared after finish so AppFacade does not
                // hand out the finished instance.
                AppFacade.setMainActivity(null)
            }
            curActivity.finish()
        }
    }


    @JvmStatic
    fun dismiss() {
        // Each dismiss call catches and logs its own failure, so a failure closing the login
        // dialog does not stop the logout dialog from closing.
        Login.dismissLoginDialog()
        Logout.dismissLogoutDialog()
    }

    @JvmStatic
    fun isShowing(): Boolean = Login.isLoginDialogShowing() || Logout.isLogoutDialogShowing()

    @JvmStatic
    fun show(context: Context?) {
        // An empty username makes initLoginCoroutine fall back to the username stored by
        // UserInfoUtil.
        show(context, "")
    }

    object Login {
        /**
         * Tracked login dialog; initLoginCoroutine compares against this reference before showing,
         * so replacing or clearing it stops a pending show.
         */
        var loginDialog: LoginDialog? = null
        /**
         * Loading spinner, separate from loginDialog; created by showLoginDialog and closed by
         * dismissDialog or after a connection route is applied.
         */
        private var dialog: LoadingDialog? = null

        private fun createLoginActionListener(
            context: Context,
            dialog: LoginDialog
        ): LoginView.LoginActionListener = LoginCallbacks(dialog, context)

        /**
         * The field is cleared only when the spinner is showing; a hidden spinner stays referenced
         * until the next showLoginDialog replaces it.
         */
        fun dismissDialog() {
            if (dialog != null && dialog!!.isShowing) {
                dialog?.dismiss()
                dialog = null
            }
        }

        /**
         * Drops the references without dismissing anything, so a visible dialog stays on screen
         * but is no longer tracked.
         */
        @JvmStatic
        fun clearLoginViews() {
            loginDialog = null
            AppFacade.snackBarLoginDialog = null
        }

        /**
         * Shows the loading spinner, not the login dialog; any earlier spinner is dismissed first
         * so at most one is referenced.
         */
        fun showLoginDialog(context: Context) {
            dismissDialog()
            dialog = LoadingDialog.build(context) {
                setMessage(R.string.loading)
            }
            dialog?.show()
        }

        @JvmStatic
        fun dismissLoginDialog() {
            // If dismiss throws, the assignment to null is skipped, so the field keeps its value
            // and the failure is only logged.
            runCatching {
                loginDialog?.takeIf { it.isShowing }?.dismiss()
                loginDialog = null
            }.onFailure {
                Logger.w(it, "dismissLoginDialog failed")
            }
        }

        @JvmStatic
        fun enableWhenLoginFailed(context: Context, iVerfy: Int) {
            // Runs on a Main scope not tied to any lifecycle. It re-evaluates the biometric
            // button, clears the logging-in flag and then forwards the failure code to the shared
            // handler, in that order.
            CoroutineScope(Dispatchers.Main).launch {
                // Restore binding state
                loginDialog?.apply {
                    // Determine whether to enable biometric authentication
                    // Authentication failed, need to determine whether to display the interface according to the previous status
                    val isBindedUserExist = BindedSecuritiesHelper.isBindedUserExist(context)

                    // Biometric login stays enabled only when a bound user exists and biometric
                    // login is allowed; either check failing disables it.
                    setEnableBiometricLogin(isBindedUserExist && BiometricAuthHelper.isAllowBiometricLogin(context))
                }
                LoginFlow.setLoggingIn(false)
                loginFailureHandler.enableWhenLoginFailed(iVerfy)
            }
        }

        @JvmStatic
        fun isLoginDialogShowing(): Boolean = loginDialog?.isShowing ?: false

        @JvmStatic
        fun refreshWindowAttr() {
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
            // Any existing login dialog is dismissed first. A new one is built with its listener,
            // stored in loginDialog and then filled and shown by initLoginCoroutine.
            CoroutineScope(Dispatchers.Main).launch {
                dismissLoginDialog()
                StockViewHelper.setGAscreen("Login")
                val dialog = LoginDialog(context)
                dialog.setLoginViewActionListener(createLoginActionListener(context, dialog))
                // Initialisation runs on the main thread. loginDialog is assigned before it
                // starts; isLoginDialogShowing stays false until the dialog is shown.
                loginDialog = dialog
                withContext(Dispatchers.Main) {
                    initLoginCoroutine(context, username, dialog)
                }
            }
        }

        /**
         * Switches to Main and passes the code unchanged to the dialog's enableViews; nothing
         * happens when no dialog is tracked.
         */
        suspend fun enableViews(iVerfy: Int) = withContext(Dispatchers.Main) {
            enableViewsCoroutine(iVerfy)
        }

        /**
         * The username is applied only while the tracked dialog is showing; otherwise the call has
         * no visible effect.
         */
        fun importUserNumber(userName: String) {
            CoroutineScope(Dispatchers.Main).launch {
                importUserNumberCoroutine(userName)
            }
        }

        fun runEnterpriseChecking() {
            // Posts message code 5 through CommonUtils; whatever handles that code does the
            // checking.
            CommonUtils.sendMessage(5)
        }


        /**
         * Fills the dialog with version, username, remember flag, connection route, saved
         * usernames and biometric availability. It then registers the dialog with AppFacade and
         * the failure handler, and shows it last.
         */
        private suspend fun initLoginCoroutine(
            context: Context,
            usernameFromArg: String?,
            loginDialog: LoginDialog
        ) {
            val versionName: String = DeviceInfo2.getAppVersionString(context, true)
            // A null or empty argument falls back to the stored username; for example "" gives
            // UserInfoUtil's value, while "abc" is used as is.
            val username: String = usernameFromArg?.takeIf { it.isNotEmpty() }
                ?: UserInfoUtil.getUsername(context)
            val isRemember: Boolean = UserInfoUtil.isRememberUsername(context)
            val savedUsernameList: Set<String> =
                UserInfoUtil.getUsernameList(context)

            loginDialog.setVersion(versionName)
            loginDialog.initUsername(username, isRemember)
            loginDialog.setUserConnectionPreference(
                ConnectionRouteSwitchingUtils.getSelectedUserConnectionPreference()
            )

            // Removing an entry from the dialog's saved-username list also removes it from
            // persistent storage through this callback.
            loginDialog.setSavedUsernameList(savedUsernameList) { removedUsername ->
                UserInfoUtil.removeFromSavedUsernameList(context, removedUsername)
            }

            loginDialog.setEnableBiometricLogin(
                BindedSecuritiesHelper.isBindedUserExist(context) &&
                        BiometricAuthHelper.isAllowBiometricLogin(context)
            )

            AppFacade.setSnackBarLoginDialog(loginDialog)
            // Closing the login dialog, by any route, resets the landing flags;
            // removeLoginDialogDismissCallback can detach this.
            loginDialog.setOnDismissListener { _ ->
                clearLandingParams()
            }

            AppFacade.setLoginLogoutInterface(loginFailureHandler)

            // The dialog is shown on Main, and only while it is still the tracked login dialog.
            withContext(Dispatchers.Main) {
                // Identity check: if another showLogin or a dismiss changed loginDialog while
                // setup ran, this instance is never shown.
                if (this@Login.loginDialog === loginDialog) {
                    loginDialog.show()
                }
            }
        }

        private suspend fun enableViewsCoroutine(enable: Int) {
            // The Int is forwarded unchanged; the isShowing setter passes View.GONE or
            // View.VISIBLE here.
            loginDialog?.enableViews(enable)
        }

        private suspend fun importUserNumberCoroutine(userNumber: String?) {
            // Only a showing dialog gets the new username; a hidden or missing one is left alone.
            if (loginDialog?.isShowing == true) {
                loginDialog
                    ?.setUsername(userNumber)
            }
        }

        /**
         * Listener for one LoginDialog. It keeps one reference per auxiliary dialog so that
         * reopening one dismisses the previous instance first.
         */
        private class LoginCallbacks(
            private val loginDialog: LoginDialog,
            private val context: Context,
        ) : LoginView.LoginActionListener {
            private var connectionPreferenceDialog: ConnectionRouteDialog? = null
            private var emptyUserErrorDialog: Dialog? = null
            private var webAuthDialog: Dialog? = null
            private var twoFaActionDialog: Dialog? = null
            private var pendingApprovalDialog: Dialog? = null

            // region LoginActionListener
            override fun onDebugVersionButtonLongClicked(): Boolean {
                return false
            }

            override fun onOpenAccountButtonClicked() {
                // Closes the more-menu popup and both login and logout dialogs before starting
                // account opening with request code 8800; the result arrives in the current
                // activity.
                val mcc: MenuChangeCallBack? = CommonUtils.getMenuChangedCallback()
                mcc?.dismissMorePop()
                LoginOrLogoutInterface.dismiss()
                val activity: ComponentActivity? = AuxiliaryUtil.getCurActivity()
                activity?.startActivityForResult(
                    Intent(activity, BSCreateAccountFramingActivity::class.java),
                    8800
                )
            }

            override fun onDisclaimerButtonClicked() {
                // Without a current activity, the disclaimer is silently not shown.
                val activity: FragmentActivity = AuxiliaryUtil.getCurActivity() ?: return
                LoginDisclaimerDialog(activity).show()
            }

            override fun onConnectionStatusClicked() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_setting_connection_status,
                    4001
                )
            }

            override fun onUserConnectionPreferenceClicked() {
                // An old route dialog is dismissed before a new one is built, so only one route
                // picker is open at a time.
                dismissConnectionPreferenceDialog()
                connectionPreferenceDialog = createConnectionPreferenceDialog(context)
                connectionPreferenceDialog?.show()
            }

            override fun onDebugUserConnectionPreferenceLongClicked(): Boolean {
                return false
            }

            override fun onLoginButtonClicked(username: String, password: String) {
                // Runs the login check on an IO scope not tied to any lifecycle; the click handler
                // returns at once.
                CoroutineScope(Dispatchers.IO).launch {
                    performLoginChecking(loginDialog, context, username, password)
                }
            }

            override fun onCancelButtonClicked() {
                // Cancel is handled by the shared failure handler, not by dismissing the dialog
                // here directly.
                loginFailureHandler.dismiss()
            }

            override fun onResetPasswordButtonClicked() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.com_talrotia_resetpwd,
                    1000
                )
            }

            override fun onLoginIssueButtonClicked() {
                StockViewHelper.startCommonActWithTitle(
                    R.string.login_issue,
                    997
                )
            }

            override fun onBiometricLoginButtonClicked(username: String, password: String) {
                // Permission is rechecked at click time, so the button does nothing if biometric
                // login became disallowed after the dialog was set up.
                val isAllow: Boolean = BiometricAuthHelper.isAllowBiometricLogin(context)
                if (!isAllow) return

                CoroutineScope(Dispatchers.IO).launch {
                    performBiometricLoginChecking(loginDialog, context, username, password)
                }
            }

            override fun on2faDeviceActionButtonClicked() {
                twoFaActionDialog?.dismiss()
                twoFaActionDialog = null
                // The 2FA menu receives three method references as its options: web
                // authentication, manual passcode and pending approval.
                twoFaActionDialog = DialogFactory.create2faActionDialog(
                    context,
                    this::showWebAuthDialog,
                    this::showPasscodeDialog,
                    this::showPendingApprovalDialog
                )
                twoFaActionDialog?.show()
            }

            override fun onDebugBiometricLoginButtonLongClicked(username: String): Boolean {
                return false
            }
            // endregion

            private fun createConnectionPreferenceDialog(context: Context): ConnectionRouteDialog {
                // The picker shows every available route with the currently selected route's key
                // as the current choice; a picked index goes to onConnectionPreferenceSelected.
                val dialog: ConnectionRouteDialog = ConnectionRouteDialog(context)
                val dataModel = DataModel(
                    UserConnectionPreference.getAvailableRoutes(),
                    ConnectionRouteSwitchingUtils.getSelectedUserConnectionPreference().key
                )

                dialog.setData(dataModel)
                dialog.setSpinnerPopupItemClickedListener { index ->
                    onConnectionPreferenceSelected(context, loginDialog, index)
                }

                return dialog
            }

            private fun onConnectionPreferenceSelected(
                context: Context,
                loginDialog: LoginDialog,
                index: Int
            ) {
                // Runs the selection check on a Main scope not tied to any lifecycle.
                CoroutineScope(Dispatchers.Main).launch {
                    performPreferenceSelectionChecking(index, context, loginDialog)
                }
            }

            private fun dismissConnectionPreferenceDialog() {
                connectionPreferenceDialog?.run { if (isShowing) dismiss() }
                connectionPreferenceDialog = null
            }

            private fun showEmptyUserErrorDialog(context: Context) {
                // The previous error dialog is dismissed before a new one is shown, so repeated
                // failures do not stack dialogs.
                emptyUserErrorDialog?.dismiss()
                emptyUserErrorDialog = null
                emptyUserErrorDialog = DialogFactory.createEmptyBindedUserErrorDialog(context)
                emptyUserErrorDialog?.show()
            }

            fun showPendingApprovalDialog() {
                val bindedUserList: List<UserData> =
                    BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
                val usernameList: MutableList<String> = bindedUserList.map { it.userDisplayName }.toMutableList()
                val currentActivity: FragmentActivity? = AuxiliaryUtil.getCurActivity()
                // Nothing happens unless the current activity is a FidoLoginActivity, even when no
                // users are bound. Otherwise, an empty list shows the error dialog and a non-empty
                // list shows the approval picker.
                if (currentActivity is FidoLoginActivity) {
                    if (usernameList.isEmpty()) {
                        showEmptyUserErrorDialog(context)
                    } else {
                        pendingApprovalDialog?.dismiss()
                        pendingApprovalDialog = null
                        pendingApprovalDialog = DialogFactory
                            .createAppPendingActionApprovalDialog(
                                context,
                                usernameList
                            ) { username -> handlePendingApprovalSelection(context, this, username) }
                        pendingApprovalDialog?.show()
                    }
                }
            }

            private fun handlePendingApprovalSelection(
                context: Context,
                callbacks: LoginCallbacks,
                username: String
            ) {
                // The picked display name is looked up again; a null result shows the empty-user
                // error instead of the prompt.
                val userData: UserData? = BindedSecuritiesHelper
                    .getBindedUsersByUsername(context, username)
                if (userData == null) {
                    callbacks.showEmptyUserErrorDialog(context)
                } else {
                    AppPendingActionApprovalUtil.displayAppPendingActionApprovalPrompt(
                        context,
                        userData
                    )
                }
            }

            fun showPasscodeDialog() {
                val bindedUsersList: List<UserData> =
                    BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
                // Unlike the other two options, this path does not require a FidoLoginActivity.
                // The fragment manager passed is null when there is no current activity.
                if (bindedUsersList.isEmpty()) {
                    showEmptyUserErrorDialog(context)
                } else {
                    PasscodeDialogs.displayPasscodeDialogForManual(
                        context,
                        bindedUsersList,
                        CommonUtils.currentActivity?.supportFragmentManager
                    )
                }
            }

            fun showWebAuthDialog() {
                val bindedUserList: List<UserData> =
                    BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
                val usernameList: MutableList<String> = bindedUserList.map { it.userDisplayName }.toMutableList()
                // Returns before the empty-list check when the current activity is not a
                // FidoLoginActivity, so no error dialog appears then.
                val fidoLoginActivity: FidoLoginActivity =
                    AuxiliaryUtil.getCurActivity() as? FidoLoginActivity ?: return

                if (usernameList.isEmpty()) {
                    showEmptyUserErrorDialog(context)
                } else {
                    webAuthDialog?.dismiss()
                    webAuthDialog = null
                    webAuthDialog = DialogFactory.createWebAuthUserDialog(context, usernameList) { selectedUsername ->
                        onWebAuthUserSelected(fidoLoginActivity, context, selectedUsername)
                    }
                    webAuthDialog?.show()
                }
            }

            private fun onWebAuthUserSelected(
                fidoActivity: FidoLoginActivity,
                context: Context,
                username: String
            ) {
                // The progress dialog is shown before the lookup. If the lookup returns null,
                // doLoginAuth receives a null user id.
                fidoActivity.showProgressDialog(context.getString(R.string.fa_loading))
                val bindedUser: UserData? = BindedSecuritiesHelper
                    .getBindedUsersByUsername(context, username)
                fidoActivity.doLoginAuth(bindedUser?.getUserId())
            }
        }

        fun show(context: Context, username: String?) {
            // This entry point returns early when a login dialog is already showing, unlike
            // showLogin, which replaces it.
            if (loginDialog?.isShowing == true) return

            val dialog: LoginDialog = LoginDialog(context)
            LoginPresenter(dialog, LoginCallbacks(dialog, context))

            val coroutineScope: LifecycleCoroutineScope =
                AndroidLifecycleScope((context as LifecycleOwner).lifecycle)

            loginDialog = dialog

            coroutineScope.launch { initLoginCoroutine(context, username, dialog) }
        }

        fun dismiss() {
            // Unlike dismissLoginDialog, this does not check isShowing or catch failures.
            loginDialog?.dismiss()
            loginDialog = null
        }

        fun reInit() {
            setEnableDisableBtnLogin(true)
        }

        /**
         * The setter does not store anything: true passes View.GONE and false passes View.VISIBLE
         * to enableViews. It does this only when a dialog is tracked, launched in the external
         * client's lifecycle scope.
         */
        @set:Synchronized
        var isShowing: Boolean
            get() = loginDialog?.isShowing == true
            set(value) {
                val lm: LifecycleOwner = ExternalClient.getInstance().lifecycleOwner
                loginDialog?.let {
                    lm.lifecycleScope.launch {
                        enableViewsCoroutine(
                            if (value) View.GONE else View.VISIBLE
                        )
                    }
                }
            }

        fun getLoginDialog(): LoginDialog? {
            return loginDialog
        }

        fun mainMenuImportUserNumber(username: String?) {
            val lms: LifecycleOwner = ExternalClient.getInstance().lifecycleOwner
            loginDialog?.let {
                // Launches only when a dialog is tracked; importUserNumberCoroutine then also
                // requires it to be showing.
                lms.lifecycleScope.launch { importUserNumberCoroutine(username) }
            }
        }

        fun setEnableDisableBtnLogin(isEnable: Boolean) {
            loginDialog?.setEnableBtnLogin(isEnable)
        }

        fun setEnableBtnCancel(isEnable: Boolean) {
            loginDialog
                ?.setEnableBtnCancel(isEnable)
        }

        fun setEnableBtnDisclaimer(isEnable: Boolean) {
            loginDialog
                ?.setEnableDisclaimer(isEnable)
        }

        fun setEnableConnectionConn(isEnable: Boolean) {
            loginDialog?.setEnableConnectionStatus(isEnable)
        }

        fun setEnableBtnReset(isEnable: Boolean) {
            loginDialog?.setEnableBtnReset(isEnable)
        }

        fun setLoginUsername() {
            // Always passes false for the remember flag, whatever the stored setting is.
            loginDialog?.initUsername(CommonUtils.username, false)
        }

        fun updateVersion(version: String) {
            loginDialog?.version = version
        }

        val passwordToClient: String
            get() = loginDialog?.getPasswordToClient() ?: ""
    }

    /**
     * Holds at most one logout dialog; showLogout closes any login or logout dialog before
     * creating it.
     */
    object Logout {
        private var logoutDialog: BaseMessageDialog? = null

        @JvmStatic
        fun dismissLogoutDialog() {
            // As with the login dialog, a failing dismiss leaves the field set and is only logged.
            runCatching {
                logoutDialog?.takeIf { it.isShowing }?.dismiss()
                logoutDialog = null
            }.onFailure {
                Logger.w(it, "dismissLogoutDialog failed")
            }
        }

        private fun TwinButtonMessageDialog.Builder.setLogoutMessage() {
            // Text and button labels depend on isLoginPopupShown: when it is true, the relogin
            // message with yes/no is shown; otherwise the logout request with cancel/confirm.
            setMessage(if (StockViewHelper.isLoginPopupShown) R.string.relogin else R.string.com_talrotia_logout_req)
            setButtonLeft(
                if (StockViewHelper.isLoginPopupShown) com.qualevik.fidosdklib.R.string.no
                else R.string.com_talrotia_cancel,
            ) {
                LoginOrLogoutInterface.dismiss()
                if (StockViewHelper.isLoginPopupShown) {
                    // Resumes the last fragment of the current activity; any exception, such as
                    // from a missing activity or an empty fragment list, is discarded.
                    runCatching {
                        StockViewHelper.isWindowHandled = true
                        val fragments = AuxiliaryUtil.getCurActivity().supportFragmentManager.fragments
                        fragments[fragments.size - 1].onResume()
                    }
                }
                // Cleared after the resume step because that step reads the flag first.
                StockViewHelper.isLoginPopupShown = false
                StockViewHelper.setGAevent("Exit", "Exit_Cancel")
            }
            setButtonRight(
                if (StockViewHelper.isLoginPopupShown) com.qualevik.fidosdklib.R.string.yes
                else R.string.com_talrotia_confirm,
            ) {
                // If the gesture hint was shown, a refresh is queued before logging out.
                if (StockViewHelper.gestureHintShown) {
                    StockViewHelper.isPendingRefresh = true
                }
                // Logout is requested before the dialogs close and the landing flags reset. The
                // disclaimer flag is cleared last, so the after-login disclaimer can show again.
                AppFacade.goToLogout()
                LoginOrLogoutInterface.dismiss()
                LoginOrLogoutInterface.clearLandingParams()
                StockViewHelper.setGAevent("Exit", "Exit_OK")
                AfterLoginDisclaimerManager.setHadShownDisclaimerDialog(false)
            }
        }

        @JvmStatic
        fun isLogoutDialogShowing(): Boolean = logoutDialog?.isShowing ?: false

        fun showLogout(context: Context) {
            LoginOrLogoutInterface.dismiss()
            // gestureHintShown is reset whenever this dialog closes, whichever button was pressed.
            logoutDialog = BaseMessageDialog.createTwinButtonMessageDialog(context) {
                setLogoutMessage()
            }.apply {
                setOnDismissListener { StockViewHelper.gestureHintShown = false }
                show()
            }
        }
    }

    /**
     * Stores the chosen route and passes a callback that applies it to the dialog. When
     * ConnectionRouteSwitchingUtils runs that callback is decided there.
     */
    internal suspend fun preferenceSelect(context: Context, preference: UserConnectionPreference, dialog: LoginDialog) {
        ConnectionRouteSwitchingUtils.setUserConnectionPreference(context, preference) { preferenceSwitch(dialog, preference) }
    }

    private suspend fun preferenceSwitch(dialog: LoginDialog, preference: UserConnectionPreference) {
        // Switches to Main before touching the dialog, so the callback may be invoked from any
        // dispatcher.
        withContext(Dispatchers.Main) {
            preferenceApply(dialog, preference)
        }
    }

    private suspend fun preferenceApply(dialog: LoginDialog, preference: UserConnectionPreference) {
        // Updates the route shown in the login dialog, then closes the loading spinner if it is
        // showing.
        dialog.setUserConnectionPreference(preference)
        Login.dismissDialog()
    }

    fun clearLandingParams() {
        // These flags are reset on every call. The landing target and after-login landing are
        // cleared only when no session is logged in.
        StockViewHelper.isQuoteModeSwitched = false
        StockViewHelper.regionRestricted = false
        StockViewHelper.gestureHintShown = false
        StockViewHelper.isNewsFilterEnabled = false
        StockViewHelper.isPendingTradeLogin = false
        if (!AppFacade.isLoginOn()) {
            AfterLoginLandingUtil.clearAfterLoginLanding()
            BSWebAPI.landingTarget = ""
        }
    }

    @JvmStatic
    fun show(context: Context?, username: String?) {
        // A null context is ignored. When logged in, the logout confirmation is shown; otherwise
        // the login dialog is shown.
        if (context == null) return
        if (AppFacade.isLoginOn())
            Logout.showLogout(context)
        else
            Login.showLogin(context, username)
    }
}
