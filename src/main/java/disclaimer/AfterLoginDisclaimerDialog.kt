/*
 * Shows the after-login disclaimer full screen with a remind-me checkbox, then chains into
 * follow-up popups when it closes. Confirming with the box ticked stores 1 under a per-account key
 * in the "PrefAll" preferences, and AfterLoginDisclaimerManager reads that key to skip the dialog
 * later. Every dismiss leads on to a login prompt dialog or straight to the account-status popup.
 * currentDialog holds that prompt so each later step can close it first.
 */
package disclaimer

import android.app.Dialog
import android.content.Context
import app.core.AppFacade
import app.core.DesEncryptor
import ui.dialog.BaseMessageDialog
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginResultHandler
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil

class AfterLoginDisclaimerDialog(context: Context) : BaseDisclaimerDialog(context) {
    private var currentDialog: Dialog? = null

    init {
        disclaimerView.setShowCheckbox(true)
        disclaimerView.disclaimerActionListener = DisclaimerView.OnConfirmListener { isRemindMe ->
            if (isRemindMe) {
                // Remember not to show the disclaimer again for this account
                try {
                    // The key is "isShow" plus DesEncryptor.encryptString of the account id, the
                    // same key AfterLoginDisclaimerManager reads.
                    val accountId = LoginResultHandler.getValue("accountId")
                    context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE)
                        ?.edit()?.putInt("isShow" + DesEncryptor.encryptString(accountId), 1)
                        ?.apply()
                } catch (e: Throwable) {
                }
            }
            dismiss()
        }
        setContentView(disclaimerView)
        // The dialog cannot be cancelled or closed by an outside touch, so only the confirm button
        // closes it.
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        refreshWindowAttr()
    }

    private fun dismissCurrentDialog() {
        // The dialog is closed only while it is showing, but the reference is cleared in both
        // cases.
        if (currentDialog != null && currentDialog!!.isShowing) {
            currentDialog?.dismiss()
        }
        currentDialog = null
    }

    private fun popupAccountStatus() {
        try {
            dismissCurrentDialog()
            StockViewHelper.tryToPopupAccountStatus()
        } catch (e: Throwable) {
        }
    }

    private fun showLoginPromptIfNeeded() {
        // A pending AfterLoginGotoOpenedAccounts landing is cleared before either popup appears.
        if (AfterLoginLandingUtil.afterLoginLandingObject is AfterLoginLandingUtil.Landing.AfterLoginGotoOpenedAccounts)
            AfterLoginLandingUtil.clearAfterLoginLanding()
        dismissCurrentDialog()
        if (AppFacade.isLoginOn() && LoginResultHandler.isShowLoginPromptMessage) {
            val activity = AuxiliaryUtil.getMainActivity()
            if (LoginResultHandler.isGameServer && activity is MainActivity)
                activity.changeMainMenu(6)
            val dialog = BaseMessageDialog.createSingleButtonMessageDialog(activity!!) {
                setMessage(LoginResultHandler.loginPromptMessage)
                setButton(R.string.com_talrotia_confirm) {
                    // This runs when the prompt's button is pressed; popupAccountStatus calls
                    // dismissCurrentDialog again and finds it already null.
                    dismissCurrentDialog()
                    popupAccountStatus()
                }
            }
            dialog.show()
            // The prompt is stored after show so that the account-status step can close it.
            currentDialog = dialog
        } else {
            popupAccountStatus()
        }

    }

    override fun dismiss() {
        super.dismiss()
        // Runs after the base dismiss, even when that did nothing because the dialog was not
        // showing, so each call to dismiss starts the popup chain again.
        showLoginPromptIfNeeded()
    }
}
