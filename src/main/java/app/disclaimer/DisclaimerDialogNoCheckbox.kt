/*
 * Disclaimer dialog without the remind-again row, in which confirming only dismisses the dialog
 * and nothing is saved.
 */
package app.disclaimer

import android.content.Context

class DisclaimerDialogNoCheckbox(context: Context) : BaseDisclaimerDialog(context) {

    init {
        with(disclaimerView) {
            setShowCheckbox(false)
            // Confirm is the only way to close it, because cancelling and outside taps are
            // disabled.
            disclaimerActionListener = DisclaimerView.DisclaimerActionListener { isChecked -> dismissOnConfirm(this@DisclaimerDialogNoCheckbox, isChecked) }
        }
        setContentView(disclaimerView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        refreshWindowAttr()
    }

    companion object {

        /**
         * Dismisses the dialog on confirm; the checkbox is hidden, so its state is ignored.
         */
        fun dismissOnConfirm(dialog: DisclaimerDialogNoCheckbox,isChecked:Boolean) {
            dialog.dismiss()
        }
    }
}
