/*
 * Fills an error dialog builder with the check title, the given message and a close button that
 * finishes the activity, so the app does not continue past these errors.
 */
package com.dorravio.android.talrotia.check_client_version

import android.app.Activity
import com.dorravio.android.talrotia.R
import ui.dialog.SingleButtonMessageDialog

object ErrorDialogCoroutine {
    fun configureErrorDialog(stringResId: Int, activity: Activity, builder: SingleButtonMessageDialog.Builder) {
        builder.setTitle(R.string.com_talrotia_checkversion_title)
        builder.setMessage(stringResId)
        builder.setButton(R.string.com_talrotia_checkversion_close) {
            activity.finish()
        }
    }
}
