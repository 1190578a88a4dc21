/*
 * Shows the after-login disclaimer with a remind-again checkbox and moves on to the next
 * post-login step when it closes. Confirming may store a per-account don't-show flag in PrefAll
 * and then dismisses. The overridden dismiss then shows either a single-button login prompt or the
 * account status popup. The prompt is kept in the dialog field so it can be closed before the
 * status popup appears.
 */
package app.disclaimer

import android.app.Dialog
import android.content.Context
import android.view.View
import com.dorravio.android.talrotia.MainActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.dorravio.android.talrotia.navigation.AfterLoginLandingUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import app.core.DesEncryptor
import app.core.AppFacade
import ui.dialog.BaseMessageDialog

class AfterLoginDisclaimerDialog(context: Context) : BaseDisclaimerDialog(context) {

    init {
        with(disclaimerView) {
            setShowCheckbox(true)
            // This listener is the only way out, because cancelling and outside taps are turned
            // off below.
            disclaimerActionListener = DisclaimerView.DisclaimerActionListener { isChecked -> saveShowFlagAndDismiss(this@AfterLoginDisclaimerDialog, context, isChecked) }
        }
        setContentView(disclaimerView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        refreshWindowAttr()
    }

    override fun dismiss() {
        super.dismiss()
        // Runs after every dismiss call, even when the base class skipped the real dismissal
        // because the activity was finishing.
        showLoginPromptOrPopup()
    }

    var dialog: Dialog? = null

    fun dismissLoginPromptDialog() {
        if (dialog?.isShowing == true) {
            dialog?.dismiss()
        }
        dialog = null
    }

    /**
     * Shows the login prompt message if required,
     * otherwise pops up the account status.
     */
    fun showLoginPromptOrPopup() {

        // A pending opened-accounts landing is cleared before anything else is shown.
        if (AfterLoginLandingUtil.afterLoginLandingObject is AfterLoginLandingUtil.Landing.AfterLoginGotoOpenedAccounts) {
            AfterLoginLandingUtil.clearAfterLoginLanding()
        }

        dismissLoginPromptDialog()

        if (AppFacade.isLoginOn() && LoginUtil.isShowLoginPromptMessage()) {
            val activity = AuxiliaryUtil.getMainActivity()
            if (LoginUtil.isGameServer()) {
                (activity as? MainActivity)?.changeMainMenu(6)
            }
            // activity!! throws if there is no main activity. The prompt's confirm button closes
            // the prompt and then shows the account status.
            val dialog = BaseMessageDialog.factory.createSingleButtonMessageDialog(activity!!) {
                setMessage(LoginUtil.getLoginPromptMessage())
                setButton(R.string.com_talrotia_confirm, listener = ::onConfirmButtonClick)
            }
            dialog.show()
            this.dialog = dialog
        } else {
            popupAccountStatus()
        }

    }

    private fun onConfirmButtonClick(view: View) {
        dismissLoginPromptDialog()
        popupAccountStatus()
    }

    /**
     * Closes the login prompt dialog and pops up the account status.
     */
    fun popupAccountStatus() {
        // Any failure from closing the prompt or from the status popup is swallowed here.
        runCatching {
            dismissLoginPromptDialog()
            StockViewHelper.tryToPopupAccountStatus()
        }
    }

    companion object {

        /**
         * If ticked, set flag not to show it again for this account.
         * Otherwise, keep the flag.
         */
        private fun saveShowFlagAndDismiss(dialog: AfterLoginDisclaimerDialog, context: Context, isChecked: Boolean) {
            if (isChecked) {
                runCatching {
                    // The key is "isShow" plus the encrypted account id, the same key
                    // DisclaimerDialogManager reads. Any stored value other than 0 stops the
                    // dialog from showing again.
                    val value = LoginUtil.getValue("accountId")
                    context.getSharedPreferences("PrefAll", Context.MODE_PRIVATE)
                        ?.edit()?.putInt("isShow" + DesEncryptor.encryptString(value), 1)
                        ?.apply()
                }
            }
            dialog.dismiss()
        }
    }
}
