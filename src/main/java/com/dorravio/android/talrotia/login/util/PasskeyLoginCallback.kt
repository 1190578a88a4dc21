/*
 * Handles each outcome of a /PasskeyLogin request, in the same way as the biometric callback. A
 * failed passkey step shows a failure message, with the exception's code in brackets when it has
 * one. Transport errors and empty or "posterror" bodies show a network error with the PasskeyLogin
 * code appended. A parsed body with returnCode RTN00000 saves the session token in the background,
 * clears the change-password flag and continues the login, either directly or once a success
 * dialog is dismissed. Other results may revoke the passkey token before the server's messages are
 * shown.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import app.biometric2.CountdownDialog
import app.passkey2.PasskeyFacade
import app.request.BsSessionTokenUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyLogin
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyRequestException
import com.dorravio.android.talrotia.util.urlDecode
import com.talrotia.library.external.utils.LoginErrorCode
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.JsonParser2

/**
 * Callback for the /PasskeyLogin gateway request.
 *
 * Handles the server response based on returnCode, errorCode and additional params.
 */
class PasskeyLoginCallback(
    private val startTime: Long,
    private val context: Context,
    private val userId: String
) : PasskeyLogin.PasskeyRequestListener {

    override fun onPasskeyAuthenticationFailed(t: Throwable) {
        // Only a PasskeyRequestException adds a suffix: code 7 gives "[7]", and any other
        // throwable adds nothing to the message.
        val errorCode = if (t is PasskeyRequestException) "[${t.code}]" else ""
        Logger2.appLogger.w(
            t, "startTalroTiaGatewayLogin startPasskeyLogin onPasskeyAuthenticationFailed"
        )

        TradeLoginUtilKT.returnShowError(
            context,
            context.getString(R.string.message_passkey_login_failed) + errorCode,
            1
        )
    }

    /**
     * Transport failure shows the same network error, with the PasskeyLogin code appended, as an
     * empty or "posterror" body.
     */
    override fun onFailure(t: Throwable) {
        Logger2.appLogger.w(
            t,
            "startTalroTiaGatewayLogin startPasskeyLogin onFailure"
        )

        TradeLoginUtilKT.returnShowError(
            context,
            context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.PasskeyLogin.code,
            1
        )
    }

    override fun onResponse(response: String?) {
        Logger2.appLogger.i("startTalroTiaGatewayLogin startPasskeyLogin /PasskeyLogin ${(System.currentTimeMillis() - startTime)}ms")
        // Null, "" or "posterror" in any case ends the call here, before parsing.
        if (response.isNullOrEmpty() || "posterror".equals(response, ignoreCase = true)) {
            // network error
            TradeLoginUtilKT.returnShowError(
                context,
                context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.PasskeyLogin.code,
                1
            )

            return
        }

        // Parse response
        val map: Map<String, String> = JsonParser2.formatLoginResult(response)
        // Missing keys give null; the two message fields are URL-decoded first.
        val errorCode: String? = map["errorCode"]
        val returnCode: String? = map["returnCode"]
        val displayMessage: String? = map["displayMessage"].urlDecode()
        val errorMessage: String? = map["errorMessage"].urlDecode()

        // Case-insensitive match on RTN00000; a missing or different code takes the error branch.
        if (!returnCode.isNullOrEmpty() && "RTN00000".equals(returnCode, ignoreCase = true)) {
            // Success - continue to trade

            CoroutineScope(Dispatchers.IO).launch {
                // This runs on a new IO scope and is never awaited, so the later contLogin may
                // start before the token is saved.
                BsSessionTokenUtil.setSessionToken(userId, map["sessionToken"])
            }

            // Update global login state
            TradeLoginUtilKT.ChangePasswordHelper.isNeedChangePassword = false

            // An empty or null display message skips the dialog and continues at once; otherwise
            // the dialog's dismissal triggers the same contLogin call.
            if (!displayMessage.isNullOrEmpty()) {
                // Show success dialog with display message, then contLogin on dismiss
                val successDialog = CountdownDialog(context)
                successDialog.setSuccess(true)
                successDialog.setMessage(displayMessage)
                successDialog.setOnDismissListener {
                    LoginUtil.contLogin(
                        context,
                        userId,
                        "",
                        map,
                        "${LoginErrorCode.PasskeyLogin.code}",
                        LoginRequest.PasskeyLogin,
                        false
                    )
                }
                successDialog.show()
            } else {
                LoginUtil.contLogin(
                    context,
                    userId,
                    "",
                    map,
                    "${LoginErrorCode.PasskeyLogin.code}",
                    LoginRequest.PasskeyLogin,
                    false
                )
            }
        } else {
            // Error - handle token disable and show dialogs

            if ("Y".equals(map["passkeyTokenDisabled"], ignoreCase = true)) {
                // runCatching swallows any exception from revocation, so the error handler below
                // still runs.
                runCatching {
                    PasskeyFacade.revokePasskeyToken(userId)
                }
            }

            // The raw errorCode and the decoded messages are passed on unchanged to the shared
            // handler.
            TradeLoginUtilKT.Login.PasskeyLoginHandler.showPasskeyLoginError(context, displayMessage, errorCode, errorMessage)
        }
    }
}
