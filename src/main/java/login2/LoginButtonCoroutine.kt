/*
 * Runs a password login: records an analytics event, locks the dialog's views, then passes the
 * username and password to TradeLoginUtilKT with the PasswordLogin request type.
 */
package login2

import android.content.Context
import com.dorravio.android.talrotia.login.util.LoginRequest
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import com.talrotia.library.android.util.StockViewHelper
import app.login.LoginDialog
import timber.log.Timber

class LoginButtonCoroutine(
    private val loginDialog: LoginDialog,
    private val context: android.content.Context,
    private val username: String,
    private val password: String
) {

    suspend fun run() {
        try {
            StockViewHelper.setGAevent("Login", "Login_OK")
            loginDialog.disableViews()
            TradeLoginUtilKT.Login.startLogin(context, username, password, LoginRequest.PasswordLogin)
        } catch (e: java.lang.Exception) {
            Timber.w(e, "onLoginButtonClicked")
            loginDialog.enableViews(1)
        } finally {
            // Runs on success and on failure, so the dialog's password is emptied after every
            // attempt.
            loginDialog.clearPassword()
        }
    }
}
