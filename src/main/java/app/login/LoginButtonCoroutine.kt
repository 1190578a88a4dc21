/*
 * Runs the same flow as the biometric login but passes false as the last startLogin argument; an
 * exception is logged and re-enables the dialog's views.
 */
package app.login

import android.content.Context
import app.login2.LoginDialog
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import com.talrotia.library.android.util.StockViewHelper
import logging.Logger

suspend fun LoginButtonCoroutine(
    dialog: LoginDialog,
    context: Context,
    userId: String,
    password: String,
) {
    try {
        StockViewHelper.setGAevent("Login", "Login_OK")
        dialog.disableViews()
        TradeLoginUtilKT.Login.startLogin(context, userId, password, false)
    } catch (e: Exception) {
        Logger.w( e, "onLoginButtonClicked")
        dialog.enableViews(1)
    } finally {
        // Clears the password even when startLogin throws.
        dialog.clearPassword()
    }
}
