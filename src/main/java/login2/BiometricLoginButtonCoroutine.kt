/*
 * Runs a login flagged as biometric: records an analytics event, locks the dialog's views, then
 * passes the credentials to TradeLoginUtilKT. Any exception unlocks the views, and the dialog's
 * password is cleared either way.
 */
package login2

import android.content.Context
import com.dorravio.android.talrotia.login.util.LoginRequest
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import com.talrotia.library.android.util.StockViewHelper
import app.login.LoginDialog
import timber.log.Timber

class BiometricLoginButtonCoroutine(
    private val loginDialog: LoginDialog,
    private val context: Context,
    private val username: String,
    private val password: String
) {

    suspend fun run() {
        try {
            StockViewHelper.setGAevent("Login", "Login_OK")
            // Views are locked before the login starts, so they must be unlocked again if it
            // fails.
            loginDialog.disableViews()
            TradeLoginUtilKT.Login.startLogin(context, username, password, LoginRequest.BiometricLogin)
        } catch (e: Exception) {
            Timber.w(e, "onBiometricLoginButtonClicked")
            loginDialog.enableViews(1)
        } finally {
            loginDialog.clearPassword()
        }
    }
}
