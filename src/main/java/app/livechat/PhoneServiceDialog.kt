/*
 * Shows a confirmation dialog that offers to call the hotline, and opens the live chat screen. The
 * one stored dialog reference lets each new request dismiss the previous dialog first, so at most
 * one hotline dialog is tracked.
 */
package app.livechat

import android.app.Dialog
import android.content.Context
import android.net.Uri
import ui.dialog.BaseMessageDialog
import ui.dialog.TwinButtonMessageDialog
import com.dorravio.android.talrotia.R
import app.chart.PushRegistry
import com.talrotia.library.android.util.StockViewHelper

object PhoneServiceDialog {

    private var currentDialog: Dialog? = null

    /**
     * The reference is cleared even when the dialog is not showing, so a dismissed dialog is never
     * kept.
     */
    private fun dismissDialog() {
        if (isDialogShowing()) {
            currentDialog?.dismiss()
        }
        currentDialog = null
    }

    private fun isDialogShowing(): Boolean {
        return currentDialog?.isShowing == true
    }

    private fun configureHotlineDialog(
        context: Context,
        phone: String,
        builder: TwinButtonMessageDialog.Builder,
    ) {
        builder.setTitle(R.string.phone_hotline)
        builder.setMessage(context.getString(R.string.phone_call, phone))
        builder.setButtonLeft(R.string.phone_no)
        builder.setButtonRight(
            R.string.phone_yes,
            {
                // runCatching swallows any failure from parsing or dialing, and a null
                // intentManager means nothing is dialed.
                runCatching {
                    // Spaces are stripped before building the tel URI, so "+852 12 34" becomes
                    // "+8521234".
                    val phone = phone.replace(" ", "")
                    PushRegistry.intentManager?.dialPhone(Uri.parse("tel:$phone"))
                }
            }
        )
    }

    @JvmStatic
    fun showPhoneServiceDialog(context: Context) {
        dismissDialog()
        // The literal "(+852)" is removed from the resource text before the prefix is added, so
        // "(+852)1234" becomes "+8521234" and not a doubled code.
        val phone = "+852" + context.getString(R.string.com_talrotia_phonenumber)
            .replace("(+852)", "")
        currentDialog = BaseMessageDialog.createTwinButtonMessageDialog(
            context,
            {
                configureHotlineDialog(
                    context,
                    phone,
                    this,
                )
            }
        ).apply { show() }
    }

    @JvmStatic
    fun startOnlineService() {
        StockViewHelper.startCommonActWithTitle(R.string.com_talrotia_chatlive, 1020)
    }
}
