/*
 * Shows a two-button dialog offering to call the hotline, and opens the chat screen. currentDialog
 * tracks one dialog, and each new dialog first dismisses the previous one. The right button dials
 * through PushRegistry's intent manager. Nothing happens if that manager is null, and exceptions
 * from dialing are swallowed.
 */
package app.phone

import android.app.Dialog
import android.content.Context
import android.net.Uri
import android.view.View
import app.chart.PushRegistry
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.StockViewHelper
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog

object PhoneServiceDialog {
    private var currentDialog : Dialog? = null

    private fun configureDialog(context: Context, phoneNumber: String, builder: TwinButtonMessageDialog.Builder) {
        builder.setTitle(R.string.phone_hotline)
        builder.setMessage(context.getString(R.string.phone_call, phoneNumber))
        builder.setButtonLeft(R.string.phone_no)
        builder.setButtonRight(R.string.phone_yes) {
            dialPhoneNumber(builder, phoneNumber, it)
        }
    }

    private fun dialPhoneNumber(builder: TwinButtonMessageDialog.Builder, phoneNumber: String, it: View) {
        runCatching {
            // Spaces are stripped so the tel URI holds one unbroken number; for example, "+852
            // 1234 5678" becomes tel:+85212345678.
            PushRegistry.intentManager?.dialPhone(Uri.parse("tel:${phoneNumber.replace(" ", "")}"))
        }
    }

    /**
     * Shows a dialog offering to call the hotline number.
     */
    @JvmStatic
    fun showPhoneServiceDialog(context: Context) {
        dismissDialog()
        val phoneNumber = context.getString(R.string.com_talrotia_phonenumber)
        // "(+852) 1234 5678" becomes "+852 1234 5678", and "1234 5678" becomes "+8521234 5678".
        // Dialing strips the spaces, so both call the same number.
        val phone:String = "+852"+phoneNumber.replace("(+852)","")

        currentDialog = BaseMessageDialog.factory.createTwinButtonMessageDialog(context) {
            configureDialog(context, phone, this)
        }.apply {
            show()
        }
    }

    /**
     * Opens the online chat service screen.
     */
    @JvmStatic
    fun startOnlineService() {
        val title: Int = R.string.com_talrotia_chatlive
        StockViewHelper.startCommonActWithTitle(title, 1020)
    }

    fun dismissDialog() {
        // The reference is cleared even when the dialog is not showing.
        if(this.isDialogShowing()) currentDialog?.dismiss()
        currentDialog = null
    }

    fun isDialogShowing() : Boolean {
        return (currentDialog?.isShowing) == true
    }
}
