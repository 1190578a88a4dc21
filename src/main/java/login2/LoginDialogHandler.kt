/*
 * Handles the login dialog's button callbacks. Simple buttons open screens through shared helpers.
 * The login, biometric and passkey buttons each launch their own coroutine on the IO dispatcher.
 * Most dialogs this handler creates are kept in fields, and the old one is dismissed before a new
 * one is stored, so at most one of each kind is on screen. The 2FA action dialog opens four
 * follow-up flows: web auth, passcode, trade approval and QR scan. Each flow reads the bound
 * securities users first and shows the empty-user error when there are none. Companion helpers
 * handle the choices made inside those dialogs.
 */
package login2

import android.app.Dialog
import android.content.Context
import android.content.Intent
import app.auth.dialog.AuthDialogFactory
import app.auth.dialog.PasscodeDialogManager
import app.connectionstatus.ConnectionRouteDialog
import app.qualevik.BindedSecuritiesHelper
import app.disclaimer.DisclaimerDialogNoCheckbox
import app.login.LoginDialog
import app.login.LoginView
import app.passkey2.PasskeyFacade
import app.pendingaction.approval.AppPendingActionApprovalUtil
import app.ui.spinner.DataModel
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.impl.passkey_impl.BsWebAuthQrCodeScanActivity
import com.dorravio.android.talrotia.screen.open_acc.BSCreateAccountFramingActivity
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginDialogHandler(private val loginDialog: LoginDialog, private val context: Context) : LoginView.ActionListener {
    /**
     * Each dialog field holds the last dialog of its kind so the next show can dismiss it first. A
     * field stays null when the factory returned null.
     */
    private var twoFaDialog: Dialog? = null
    private var emptyUserErrorDialog: Dialog? = null
    private var webAuthUserDialog: Dialog? = null
    private var pendingApprovalDialog: Dialog? = null
    private var connectionPreferenceDialog: ConnectionRouteDialog? = null

    /**
     * Builds a route picker that lists availableRoutes with the current preference's key
     * preselected. Picking a position hands off to selectConnectionPreference. It neither shows
     * nor stores the dialog; onUserConnectionPreferenceClicked does both.
     */
    fun createConnectionPreferenceDialog(context: Context): ConnectionRouteDialog {
        val dialog = ConnectionRouteDialog(context)

        val listModel = DataModel(
            UserConnectionPreference.availableRoutes,
            ConnectionRouteSwitchingUtils.selectedUserConnectionPreference.key
        )

        dialog.setData(listModel)
        dialog.setSpinnerPopupItemClickedListener { position ->
            selectConnectionPreference(context, loginDialog, position)
        }
        return dialog

    }

    /**
     * Dismisses only a dialog that is showing, but always clears the field, so a dismissed or
     * hidden picker is dropped either way.
     */
    fun dismissConnectionPreferenceDialog() {
        when {
            connectionPreferenceDialog?.isShowing == true -> connectionPreferenceDialog?.dismiss()
            else -> Unit
        }
        connectionPreferenceDialog = null
    }

    override fun onDisclaimerButtonClicked() {
        (AuxiliaryUtil.getCurActivity() ?: return).run { DisclaimerDialogNoCheckbox(this).apply { show() } }
    }

    override fun onConnectionStatusClicked() {
        // The numeric argument, here and in the two other startCommonActWithTitle calls, is passed
        // through unchanged with the title resource.
        StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_setting_connection_status, 4001)
    }

    override fun onLoginIssueButtonClicked() {
        StockViewHelper.startCommonActWithTitle(R.string.login_issue, 997)
    }

    override fun onOpenAccountButtonClicked() {
        // Closes the more-menu popup and the login UI before starting account creation, whose
        // result comes back to the current activity under request code 8800.
        CommonUtils.getMenuChangedCallback()?.dismissMorePop()
        LoginOrLogoutInterface.dismiss()
        AuxiliaryUtil.getCurActivity()?.run { startActivityForResult(Intent(this, BSCreateAccountFramingActivity::class.java), 8800) }
    }

    override fun onResetPasswordButtonClicked() {
        StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_resetpwd, 1000)
    }

    override fun onUserConnectionPreferenceClicked() {
        // Clears any earlier picker first, so the field always points at the one just shown.
        dismissConnectionPreferenceDialog()
        connectionPreferenceDialog = createConnectionPreferenceDialog(context)

        connectionPreferenceDialog?.show()
    }

    override fun onBiometricLoginButtonClicked(username: String, password: String) {
        // Does nothing unless biometric login is allowed. Otherwise the flow runs on the IO
        // dispatcher in a fresh scope whose job this class does not keep.
        when {
            !BiometricLoginManager.isAllowBiometricLogin(context) -> return
            else -> CoroutineScope(Dispatchers.IO).launch {
                BiometricLoginButtonCoroutine(loginDialog, context, username, password).run()
            }
        }
    }

    /**
     * Always false; none of the three debug long-click hooks does anything here.
     */
    override fun onDebugBiometricLoginButtonLongClicked(username: String): Boolean {
        return false
    }

    override fun onPasskeyLoginButtonClicked(username: String, password: String) {
        // Same pattern as the biometric button: a disabled passkey feature makes the click a
        // no-op.
        when {
            PasskeyFacade.isPasskeyFeatureAvailable(context).not() -> return
            else -> CoroutineScope(Dispatchers.IO).launch {
                PasskeyLoginButtonCoroutine(loginDialog, context, username, password).run()
            }
        }
    }

    override fun onDebugUserConnectionPreferenceLongClicked(): Boolean {
        return false
    }

    override fun onDebugVersionButtonLongClicked(): Boolean {
        return false
    }

    override fun onCancelButtonClicked() {
        // Cancel goes through the shared loginFailureHandler, not through the dialog held here.
        LoginOrLogoutInterface.loginFailureHandler.dismiss()

    }

    override fun onLoginButtonClicked(username: String, password: String) {
        // Runs without any availability check, unlike the biometric and passkey buttons, on the IO
        // dispatcher with the dialog and context this handler was built with.
        CoroutineScope(Dispatchers.IO).launch {
            LoginButtonCoroutine(loginDialog, context, username, password).run()
        }
    }

    fun showEmptyBindedUserError(context: Context) {
        // Replaces any previous error dialog; the field ends up null if the factory returns null.
        emptyUserErrorDialog?.run { dismiss() }
        emptyUserErrorDialog = null
        emptyUserErrorDialog = AuthDialogFactory.createEmptyBindedUserErrorDialog(context)?.apply { show() }
    }

    fun showPendingApprovalDialog() {
        // The bound users are read before the activity check. The dialog appears only when the
        // current activity is a FidoLoginActivity; otherwise the call ends with nothing shown.
        val bindedUsers = BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
        val bindedUserNames = bindedUsers.map { bindedUserInfo -> bindedUserInfo.userDisplayName }
        val curActivity = AuxiliaryUtil.getCurActivity()
        when (curActivity) {
            is FidoLoginActivity -> Unit
            else -> return
        }

        when {
            // With no bound users there is nobody to pick, so the empty-user error is shown
            // instead.
            bindedUserNames.isEmpty() -> showEmptyBindedUserError(context)
            else -> {
                pendingApprovalDialog?.run { dismiss() }
                pendingApprovalDialog = null
                // A picked name goes to the companion helper along with this handler, so a failed
                // lookup can still show the empty-user error through it.
                pendingApprovalDialog = AuthDialogFactory.createAppPendingActionApprovalDialog(
                    context,
                    bindedUserNames
                ) { selectedUsername ->
                    onPendingApprovalUserSelected(
                        context,
                        this@LoginDialogHandler,
                        selectedUsername
                    )
                }
                    ?.apply { show() }
            }
        }

    }

    fun showPasscodeDialog() {
        // Unlike the other 2FA flows, this one does not need a FidoLoginActivity. The fragment
        // manager is passed as null when there is no current activity.
        val bindedUsers = BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
        when {
            bindedUsers.isEmpty() -> showEmptyBindedUserError(context)
            else -> {
                PasscodeDialogManager.displayPasscodeDialogForManual(
                    context,
                    bindedUsers,
                    CommonUtils.currentActivity?.supportFragmentManager
                )
            }
        }
    }

    fun showWebAuthUserDialog() {
        val bindedUsers = BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
        val bindedUserNames = bindedUsers.map { bindedUserInfo -> bindedUserInfo.userDisplayName }
        val curActivity = AuxiliaryUtil.getCurActivity()
        // Returns silently unless the current activity is a FidoLoginActivity. That activity is
        // kept for the selection callback below.
        val fidoLoginActivity = (curActivity as? FidoLoginActivity) ?: return

        when {
            bindedUserNames.isEmpty() -> showEmptyBindedUserError(context)
            else -> {
                webAuthUserDialog?.run { dismiss() }
                webAuthUserDialog = null
                // A picked name goes to onWebAuthUserSelected together with the captured activity.
                webAuthUserDialog = AuthDialogFactory.createWebAuthUserDialog(
                    context,
                    bindedUserNames
                ) { selectedUsername ->
                    onWebAuthUserSelected(fidoLoginActivity, context, selectedUsername)
                }
                    ?.apply { show() }
            }
        }

    }

    fun startWebAuthQrCodeScan() {
        // Same guards as web auth, but the bound users are only checked for emptiness; the scan
        // activity gets none of them.
        val bindedUsers = BindedSecuritiesHelper.getBindedSecuritiesUsers(context)
        val bindedUserNames = bindedUsers.map { bindedUserInfo -> bindedUserInfo.userDisplayName }
        val curActivity = AuxiliaryUtil.getCurActivity()
        val fidoLoginActivity = (curActivity as? FidoLoginActivity) ?: return

        when {
            bindedUserNames.isEmpty() -> showEmptyBindedUserError(context)
            else -> {
                Intent(context, BsWebAuthQrCodeScanActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    fidoLoginActivity.startActivity(this)
                }
            }
        }
    }

    override fun on2faDeviceActionButtonClicked() {
        // Replaces any open 2FA dialog. Each option is a method reference on this handler, so
        // every follow-up flow uses this handler's context and dialog fields.
        twoFaDialog?.run { dismiss() }
        twoFaDialog = null
        twoFaDialog = AuthDialogFactory.create2faActionDialog(
            context,
            onWebAuthClicked = ::showWebAuthUserDialog,
            onGenerate2faPasscodeClicked = ::showPasscodeDialog,
            onWebTradeApprovalClicked = ::showPendingApprovalDialog,
            onWebQrCodeAuthClicked = ::startWebAuthQrCodeScan,
        )?.apply { show() }
    }

    companion object {
        private fun selectConnectionPreference(
            context: Context,
            loginDialog: LoginDialog,
            position: Int,
        ) {
            // Runs the selection on the Main dispatcher with the list position as picked, together
            // with the login dialog.
            CoroutineScope(Dispatchers.Main).launch {
                ConnectionPreferenceSelectCoroutine(position, context, loginDialog).run()
            }
        }

        private fun onPendingApprovalUserSelected(
            context: Context,
            handler: LoginDialogHandler,
            selectedUsername: String,
        ) {
            val selectedUser =
                BindedSecuritiesHelper.getBindedUsersByUsername(context, selectedUsername)

            // A null lookup falls back to the empty-user error; otherwise the approval prompt
            // opens for the found user.
            when {
                selectedUser == null -> handler.showEmptyBindedUserError(context)
                else -> {
                    AppPendingActionApprovalUtil
                        .displayAppPendingActionApprovalPrompt(context, selectedUser)
                }
            }
        }

        private fun onWebAuthUserSelected(
            fidoLoginActivity: FidoLoginActivity,
            context: Context,
            selectedUsername: String,
        ) {
            // The progress dialog is shown before the lookup. A lookup that finds no user still
            // calls doLoginAuth, with a null userId.
            fidoLoginActivity.showProgressDialog(context.getString(R.string.fa_loading))

            val selectedUser =
                BindedSecuritiesHelper.getBindedUsersByUsername(context, selectedUsername)
            fidoLoginActivity.doLoginAuth(selectedUser?.userId)
        }
    }


}
