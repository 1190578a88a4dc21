/*
 * Handles each outcome of a /BiomLogin request. A failed local biometric check shows a lockout
 * dialog or a failure message. Transport errors and empty or "posterror" bodies show a network
 * error with the BiomLogin code appended. A parsed body with returnCode RTN00000 stores the
 * session token in the background, clears the change-password flag and continues the login, either
 * at once or after a success dialog closes. Any other result may revoke the account's biometric
 * token, then hands the server messages to the shared error handler.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import app.biometric.BiometricLoginUtil
import app.biometric2.CountdownDialog
import app.request.BsSessionTokenUtil
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.util.urlDecode
import com.talrotia.library.biometric.BiometricAuthenticationException
import com.talrotia.library.external.utils.LoginErrorCode
import logging.Logger2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.core.JsonParser2

/**
 * Callback for the /BiomLogin gateway login request.
 *
 * Handles the server response based on returnCode, errorCode and additional params.
 */
class BiometricLoginCallback(
    private val startTime: Long,
    private val context: Context,
    private val userId: String,
) : BiometricLoginUtil.BiometricLoginListener {

    /**
     * Picks the message by exception type: lockout gets its own titled dialog, and every other
     * failure gets a plain error.
     */
    override fun onBiometricAuthenticationFailed(t: Throwable) {
        Logger2.appLogger.w(
            t,
            "startTalroTiaGatewayLogin startBiometricLogin /BiomLogin authentication failed"
        )

        // Lockout is checked first, so a lockout exception never reaches the message choice below.
        if (t is BiometricAuthenticationException.BiometricLockoutFailed) {
            TradeLoginUtilKT.returnShowErrorWithTitle(
                context,
                context.getString(R.string.error_message_system_biometric_lockout_title),
                context.getString(R.string.error_message_system_biometric_lockout_content),
                1
            )
        } else {
            // The Android keystore throws this when the key can no longer be used, for example
            // after new biometrics are enrolled, so it gets its own message.
            val message = if (t is KeyPermanentlyInvalidatedException) {
                context.getString(R.string.error_message_bio_auth_invalid_username_and_password)
            } else {
                context.getString(R.string.message_bio_login_failed)
            }
            TradeLoginUtilKT.returnShowError(
                context,
                message,
                1
            )
        }
    }

    /**
     * Transport-level failure: it shows the same network error as an empty or "posterror"
     * response, so the user sees both cases alike.
     */
    override fun onFailure(t: Throwable) {
        Logger2.appLogger.w(
            t,
            "startTalroTiaGatewayLogin startBiometricLogin /BiomLogin error"
        )

        TradeLoginUtilKT.returnShowError(
            context,
            context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BiomLogin.code,
            1
        )
    }

    override fun onResponse(response: String?) {
        Logger2.appLogger.i("startTalroTiaGatewayLogin startBiometricLogin /BiomLogin ${(System.currentTimeMillis() - startTime)}ms")
        // Null, "" and "posterror" in any letter case (for example "PostError") all count as a
        // network failure and return before parsing.
        if (response.isNullOrEmpty() || "posterror".equals(response, ignoreCase = true)) {
            // network error
            TradeLoginUtilKT.returnShowError(
                context,
                context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BiomLogin.code,
                1
            )
            return
        }

        // Parse response
        val map: Map<String, String> = JsonParser2.formatLoginResult(response)
        // Keys missing from the parsed map give null; displayMessage and errorMessage go through
        // urlDecode before use.
        val errorCode: String? = map["errorCode"]
        val returnCode: String? = map["returnCode"]
        val displayMessage: String? = map["displayMessage"].urlDecode()
        val errorMessage: String? = map["errorMessage"].urlDecode()

        // Only RTN00000 counts as success, compared ignoring case, so "rtn00000" also passes; any
        // other value, or a missing one, goes to the error branch.
        if (!returnCode.isNullOrEmpty() && "RTN00000".equals(returnCode, ignoreCase = true)) {
            // Success - continue to trade

            CoroutineScope(Dispatchers.IO).launch {
                // This runs in a new IO scope and is not awaited, so contLogin below can run
                // before the token is stored; a missing sessionToken passes null.
                BsSessionTokenUtil.setSessionToken(userId, map["sessionToken"])
            }
            
            // Update global login state
            TradeLoginUtilKT.ChangePasswordHelper.isNeedChangePassword = false
            
            // With a non-empty display message, contLogin waits until the dialog is dismissed;
            // otherwise it runs at once with the same arguments.
            if (!displayMessage.isNullOrEmpty()) {
                // Show success dialog with display message, then contLogin on dismiss
                val successDialog = CountdownDialog(context)
                successDialog.setSuccess(true)
                successDialog.setMessage(displayMessage)
                successDialog.setOnDismissListener {
                    LoginUtil.contLogin(context, userId, "", map, "${LoginErrorCode.BiomLogin.code}", LoginRequest.BiometricLogin, false)
                }
                successDialog.show()
            } else {
                LoginUtil.contLogin(context, userId, "", map, "${LoginErrorCode.BiomLogin.code}", LoginRequest.BiometricLogin, false)
            }
        } else {
            // Error - handle token disable and show dialogs

            if ("Y".equals(map["biomTokenDisabled"], ignoreCase = true)) {
                // Only an explicit "Y" flag (any case) revokes the stored biometric token; a
                // missing flag leaves it in place.
                BiometricLoginManager.revokeBiometricToken(userId)
            }

            TradeLoginUtilKT.Login.BiometricLoginHandler.showBiometricLoginError(context, displayMessage, errorCode, errorMessage)
        }
    }
}
