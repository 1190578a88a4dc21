/*
 * Shows the after-login disclaimer while login is on, unless the current account's flag in PrefAll
 * is non-zero. It shows the dialog at most once until hadShownDisclaimerDialog is reset. The live
 * dialog is kept so callers can ask whether it is showing.
 */
package app.disclaimer

import android.app.Activity
import android.content.Context
import com.dorravio.android.talrotia.login.util.LoginUtil
import app.core.DesEncryptor
import app.core.AppFacade

object DisclaimerDialogManager {

    private var disclaimerDialog: AfterLoginDisclaimerDialog? = null
    var hadShownDisclaimerDialog = false

    @JvmStatic
    fun displayAfterLoginDisclaimerDialog(activity: Activity) {
        val loginOn = AppFacade.isLoginOn()
        if (loginOn) {
            val key = "isShow" + DesEncryptor.encryptString(LoginUtil.getValue("accountId"))
            // A missing key or a failed read counts as 0, so the dialog is shown.
            val showFlag = runCatching { activity.getSharedPreferences("PrefAll", Context.MODE_PRIVATE)?.getInt(key, 0) }.getOrNull()
            val isShowDialog = (showFlag ?: 0) == 0
            if (isShowDialog && !hadShownDisclaimerDialog) {
                AfterLoginDisclaimerDialog(activity)
                    .apply {
                        // The reference is cleared only if it still points at this dialog, so a
                        // newer dialog is not lost.
                        setOnDismissListener { dismissed -> if (disclaimerDialog === dismissed) disclaimerDialog = null }
                        show()
                    }
                    .also { disclaimerDialog = it }
                hadShownDisclaimerDialog = true
            }
        }
    }

    @JvmStatic
    fun isShowingAfterLoginDisclaimerDialog(): Boolean {
        return disclaimerDialog?.isShowing == true
    }

}
