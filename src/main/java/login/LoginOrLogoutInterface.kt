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

import binding.UserBindingStore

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

object LoginOrLogoutInterface {
    object Login {
        private var loginDialog: LoginDialog? = null

        private suspend fun initLoginCoroutine(
            context: Context,
            usernameFromArg: String?,
            loginDialog: LoginDialog
        ) {
            val versionName: String = DeviceInfo2.getAppVersionString(context, true)
            // An empty argument is treated like null and falls back to the stored username.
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

            loginDialog.setSavedUsernameList(savedUsernameList) { removedUsername ->
                UserInfoUtil.removeFromSavedUsernameList(context, removedUsername)
            }

            // Biometric login is offered only when a bound user exists and biometrics are allowed.
            // Both are read once, at init.
            loginDialog.setEnableBiometricLogin(
                UserBindingStore.isBindedUserExist(context) &&
                        BiometricAuthHelper.isAllowBiometricLogin(context)
            )

            AppFacade.setSnackBarLoginDialog(loginDialog)
            // Every dismissal, including cancel and open-account, clears the landing params.
            loginDialog.setOnDismissListener { _ ->
                clearLandingParams()
            }

            AppFacade.setLoginLogoutInterface(loginFailureHandler)

            // The rest of the setup may run off the main thread, but the dialog is shown on Main.
            withContext(Dispatchers.Main) {
                loginDialog.show()
            }
        }

        private suspend fun enableViewsCoroutine(enable: Int) {
            loginDialog?.enableViews(enable)
        }

        private suspend fun importUserNumberCoroutine(userNumber: String?) {
            // A username is imported only into a dialog that is on screen.
            if (loginDialog?.isShowing == true) {
                loginDialog
                    ?.setUsername(userNumber)
            }
        }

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
                // Returning false leaves the long click unconsumed.
                return false
            }

            override fun onOpenAccountButtonClicked() {
                val mcc: MenuChangeCallBack? = CommonUtils.getMenuChangedCallback()
                mcc?.dismissMorePop()
                // The login dialog is dismissed even when there is no current activity and nothing
                // gets started.
                LoginOrLogoutInterface.dismiss()
                val activity: ComponentActivity? = AuxiliaryUtil.getCurActivity()
                activity?.startActivityForResult(
                    Intent(activity, BSCreateAccountFramingActivity::class.java),
                    8800
                )
            }

            override fun onDisclaimerButtonClicked() {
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
                dismissConnectionPreferenceDialog()
                connectionPreferenceDialog = createConnectionPreferenceDialog(context)
                connectionPreferenceDialog?.show()
            }

            override fun onDebugUserConnectionPreferenceLongClicked(): Boolean {
                return false
            }

            override fun onLoginButtonClicked(username: String, password: String) {
                // This scope is not tied to the dialog or activity lifecycle, so the check keeps
                // running after the dialog is dismissed.
                CoroutineScope(Dispatchers.IO).launch {
                    performLoginChecking(loginDialog, context, username, password)
                }
            }

            override fun onCancelButtonClicked() {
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
                // Biometric permission is checked again here because it can change after the
                // button was enabled at init.
                val isAllow: Boolean = BiometricAuthHelper.isAllowBiometricLogin(context)
                if (!isAllow) return

                CoroutineScope(Dispatchers.IO).launch {
                    performBiometricLoginChecking(loginDialog, context, username, password)
                }
            }

            override fun on2faDeviceActionButtonClicked() {
                // Any earlier 2FA dialog is closed first, so at most one instance stays
                // referenced.
                twoFaActionDialog?.dismiss()
                twoFaActionDialog = null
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
                // Selection handling runs on the main thread.
                CoroutineScope(Dispatchers.Main).launch {
                    performPreferenceSelectionChecking(index, context, loginDialog)
                }
            }

            private fun dismissConnectionPreferenceDialog() {
                // Dismisses only a dialog that is showing, but always drops the reference.
                connectionPreferenceDialog?.run { if (isShowing) dismiss() }
                connectionPreferenceDialog = null
            }

            private fun showEmptyUserErrorDialog(context: Context) {
                // Any earlier error dialog is replaced rather than stacked.
                emptyUserErrorDialog?.dismiss()
                emptyUserErrorDialog = null
                emptyUserErrorDialog = DialogFactory.createEmptyBindedUserErrorDialog(context)
                emptyUserErrorDialog?.show()
            }

            fun showPendingApprovalDialog() {
                val bindedUserList: List<UserData> =
                    UserBindingStore.getBindedSecuritiesUsers(context)
                val usernameList: MutableList<String> = bindedUserList.map { it.userDisplayName }.toMutableList()
                val currentActivity: FragmentActivity? = AuxiliaryUtil.getCurActivity()
                // Outside FidoLoginActivity nothing is shown, not even the empty-user error.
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
                val userData: UserData? = UserBindingStore
                    .getBindedUsersByUsername(context, username)
                // If no bound user matches, the empty-user error is shown instead of the prompt.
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
                    UserBindingStore.getBindedSecuritiesUsers(context)
                // Needs at least one bound securities user. The fragment manager may be null when
                // there is no current activity.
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
                    UserBindingStore.getBindedSecuritiesUsers(context)
                val usernameList: MutableList<String> = bindedUserList.map { it.userDisplayName }.toMutableList()
                // Returns before the empty-user check, so outside FidoLoginActivity no error is
                // shown either.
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
                // Progress is shown first. If no bound user matches, doLoginAuth receives a null
                // user id.
                fidoActivity.showProgressDialog(context.getString(R.string.fa_loading))
                val bindedUser: UserData? = UserBindingStore
                    .getBindedUsersByUsername(context, username)
                fidoActivity.doLoginAuth(bindedUser?.getUserId())
            }
        }

        /**
         * Returns early only while the dialog is actually on screen. Because show() happens later
         * inside the launched coroutine, a call made before that point passes this check and
         * builds a second dialog.
         */
        fun show(context: Context, username: String?) {
            if (loginDialog?.isShowing == true) return

            val dialog: LoginDialog = LoginDialog(context)
            LoginPresenter(dialog, LoginCallbacks(dialog, context))

            val coroutineScope: LifecycleCoroutineScope =
                AndroidLifecycleScope((context as LifecycleOwner).lifecycle)

            // Assigned before the init coroutine runs, so the setters below already reach this
            // dialog while it is still being prepared.
            loginDialog = dialog

            coroutineScope.launch { initLoginCoroutine(context, username, dialog) }
        }

        fun dismiss() {
            // The reference is cleared so the next show() builds a fresh dialog and presenter.
            loginDialog?.dismiss()
            loginDialog = null
        }

        fun reInit() {
            // Re-enables only the login button. The other controls keep their state.
            setEnableDisableBtnLogin(true)
        }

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
            // Uses CommonUtils.username with remember set to false.
            loginDialog?.initUsername(CommonUtils.username, false)
        }

        fun updateVersion(version: String) {
            loginDialog?.version = version
        }

        val passwordToClient: String
            get() = loginDialog?.getPasswordToClient() ?: ""
    }
}
