/*
 * Starts a login. It closes quote connections, sets the logging-in flag, clears the session token
 * in the background, then asks whether the account's biometric login is locked. On the main thread
 * it rejects locked non-password logins, drops users who are not bound to password login,
 * validates the input, shows the loading dialog and asks for a client version check.
 * handleClientVersionResponse then either goes on to the server list and login, or shows an error
 * dialog whose confirm button closes the loading dialog and re-enables login.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.check_client_version.CheckClientVersionResponse
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.LoginErrorCode
import ui.dialog.BaseMessageDialog
import ui.dialog.SingleButtonMessageDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import logging.Logger2
import login2.LoginOrLogoutInterface
import app.quote.session.QuoteControllers
import login.LoginManager
import app.request.BsSessionTokenUtil

/**
 * Main login flow: checks whether the account is locked for the requested login type,
 * validates the input and then checks the client version.
 */
suspend fun startLoginLambda(
    username: String,
    request: LoginRequest,
    context: Context,
    password: String
) {
    StockViewHelper.prepareMessageDialog()

    // destroy all existing quote connection
    QuoteControllers.destroy()

    LoginManager.loggingIn = true

    // This coroutine is launched and not awaited, so the token clear may still be running while
    // the lock check and later steps go ahead.
    CoroutineScope(Dispatchers.IO).launch {
        BsSessionTokenUtil.clearSessionToken()
    }

    BiometricLoginManager
        .checkAccountBiometricLoginLocked(username) { isBiometricLoginLocked: Boolean ->
            withContext(Dispatchers.Main) {
                // Password login is never blocked by the lock. A locked BiometricLogin gets the
                // biometric title and content; any other locked non-password request gets the
                // passkey strings.
                if (request != LoginRequest.PasswordLogin && isBiometricLoginLocked) {
                    StockViewHelper.showErrorMsgWithTitle(
                        context,
                        if (request == LoginRequest.BiometricLogin) R.string.error_message_account_biometric_login_locked_title else R.string.error_message_account_passkey_login_locked_title,
                        if (request == LoginRequest.BiometricLogin) R.string.error_message_account_biometric_login_locked_content else R.string.error_message_account_passkey_login_locked_content
                    )
                    // This branch passes 0, as the empty-username and generic branches do. Only
                    // the empty-password branch and the error dialog button pass 1.
                    LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                    Logger2.appLogger.w("startLogin failed Account locked")
                    return@withContext
                }

                // The requested type is kept only for a bound user. Any other user is validated
                // and logged in as PasswordLogin, whatever was requested.
                var loginType = LoginRequest.PasswordLogin
                if (TradeLoginUtilKT.Login.isBindedUser(context, username)) {
                    loginType = request
                }

                // check input
                try {
                    // The two specific catches come before Exception so that they are reached.
                    // Each branch shows the same invalid-input error and differs only in the value
                    // it passes to enableWhenLoginFailed.
                    TradeLoginUtilKT.Login.validateLoginInput(username, password, loginType)
                } catch (e: TradeLoginException.EmptyUsernameException) {
                    TradeLoginUtilKT.Login.showInvalidUsernameAndPasswordError(context, loginType)
                    LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                    Logger2.appLogger.w(e, "startLogin failed")
                    return@withContext
                } catch (e: TradeLoginException.EmptyPasswordException) {
                    TradeLoginUtilKT.Login.showInvalidUsernameAndPasswordError(context, loginType)
                    LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1)
                    Logger2.appLogger.w(e, "startLogin failed")
                    return@withContext
                } catch (e: Exception) {
                    TradeLoginUtilKT.Login.showInvalidUsernameAndPasswordError(context, loginType)
                    LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 0)
                    Logger2.appLogger.w(e, "startLogin failed")
                    return@withContext
                }
                // Shown only after validation passes. On a rejected version it is dismissed only
                // when the user confirms the error dialog.
                StockViewHelper.showLoadingDialog()

                // check version
                TradeLoginUtilKT.Login.checkClientVersion(context) { response: CheckClientVersionResponse? ->
                    handleClientVersionResponse(
                        context,
                        username,
                        password,
                        loginType,
                        response
                    )
                }
            }
        }
}

private fun handleClientVersionResponse(
    context: Context,
    username: String,
    password: String,
    request: LoginRequest,
    response: CheckClientVersionResponse?
) {
    // go to server list/login
    if (response == CheckClientVersionResponse.SUCCESS || response == CheckClientVersionResponse.UPDATE_AVAILABLE) {
        // UPDATE_AVAILABLE is treated the same as SUCCESS, so an optional update does not stop the
        // login.
        TradeLoginUtilKT.Login.requestServerListAndLogin(context, username, password, request, false)
    }
    // show error
    else {
        // A null response falls back to the generic network error string. The CheckVersion code is
        // appended directly with no separator.
        val stringRes = response?.stringRes ?: R.string.com_talrotia_net_error
        val errorMsg = context.getString(stringRes) + LoginErrorCode.CheckVersion.code

        BaseMessageDialog.showSingleButtonMessageDialog(context) {
            buildErrorDialog(errorMsg, context, this)
        }
    }
}


/**
 * Fills the dialog builder given by showSingleButtonMessageDialog with the message and a confirm
 * action.
 */
private fun buildErrorDialog(
    errorMsg: String,
    context: Context,
    builder: SingleButtonMessageDialog.Builder
) {
    builder.setMessage(errorMsg)
    // The loading dialog is cleaned up and login re-enabled only here, so until the user confirms,
    // the login stays disabled behind the dialog.
    builder.setButton(R.string.com_talrotia_confirm) {
        StockViewHelper.dismissLoadingDialog()
        LoginOrLogoutInterface.Login.enableWhenLoginFailed(context, 1)
    }
}
