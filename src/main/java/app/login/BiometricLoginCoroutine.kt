/*
 * Records an analytics event, disables the dialog's views and starts a login with the last
 * startLogin argument set to true; any exception is logged and re-enables the views.
 */
package app.login

import android.content.Context
import app.login2.LoginDialog
import com.dorravio.android.talrotia.login.util.TradeLoginUtilKT
import com.talrotia.library.android.util.StockViewHelper
import logging.Logger

suspend fun BiometricLoginCoroutine(
    dialog: LoginDialog,
    context: Context,
    userId: String,
    password: String,
) {
    try {
        StockViewHelper.setGAevent("Login", "Login_OK")
        dialog.disableViews()
        TradeLoginUtilKT.Login.startLogin(context, userId, password, true)
    } catch (e: Exception) {
        Logger.w(e, "onBiometricLoginButtonClicked")
        dialog.enableViews(1)
    } finally {
        // Sits in finally, so the password is cleared after success or failure.
        dialog.clearPassword()
    }
}
