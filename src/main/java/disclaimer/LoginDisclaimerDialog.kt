/*
 * Full-screen disclaimer without the remind-me checkbox. Confirming only dismisses it and stores
 * nothing. Back press and outside touches cannot close it.
 */
package disclaimer

import android.content.Context

class LoginDisclaimerDialog(context: Context) : BaseDisclaimerDialog(context) {

    init {
        disclaimerView.setShowCheckbox(false)
        disclaimerView.disclaimerActionListener = DisclaimerView.OnConfirmListener { isRemindMe ->
            // Just dismiss
            dismiss()
        }
        setContentView(disclaimerView)
        setCancelable(false)
        setCanceledOnTouchOutside(false)
        refreshWindowAttr()
    }


}
