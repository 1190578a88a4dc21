package disclaimer

import android.app.Activity
import android.content.Context
import app.core.AppFacade
import app.core.DesEncryptor
import com.dorravio.android.talrotia.login.util.LoginResultHandler

/**
 * Singleton class to manage the display of the after-login disclaimer dialog.
 * This ensures that the dialog is shown only when needed and avoids multiple instances.
 */
object AfterLoginDisclaimerManager {

    /**
     * The disclaimer dialog instance.
     */
    private var disclaimerDialog: AfterLoginDisclaimerDialog? = null

    /**
     * Shows the after-login disclaimer dialog unless it was turned off for the current account
     * or has already been shown.
     *
     * @param activity The activity context.
     */
    @JvmStatic
    fun displayAfterLoginDisclaimerDialog(activity: Activity) {
        if (AppFacade.isLoginOn()) {
            val accountId = LoginResultHandler.getValue("accountId")
            val isShow = "isShow" + DesEncryptor.encryptString(accountId)
            // A missing key or a failed read counts as 0, which means show.
            val isSP = try { activity.getSharedPreferences("PrefAll", Context.MODE_PRIVATE).getInt(isShow, 0) } catch (e: Throwable) { null } ?: 0

            // The flag stops a second show in this process until
            // setHadShownDisclaimerDialog(false) is called.
            if (isSP == 0 && !hadShownDisclaimerDialog) {
                disclaimerDialog = AfterLoginDisclaimerDialog(activity)
                disclaimerDialog?.show()
                // Set even if show() declined, for example on a finishing activity.
                setHadShownDisclaimerDialog(true)
            }
        }
    }


    private var hadShownDisclaimerDialog: Boolean = false

    fun setHadShownDisclaimerDialog(isHadShownDisclaimerDialog: Boolean) {
        this.hadShownDisclaimerDialog = isHadShownDisclaimerDialog
    }


    /**
     * Checks if the disclaimer dialog is currently showing.
     *
     * @return True if the dialog is currently showing, false otherwise.
     */
    @JvmStatic
    fun isShowingAfterLoginDisclaimerDialog(): Boolean {
        // False when no dialog has been created yet.
        return disclaimerDialog?.isShowing == true
    }
}
