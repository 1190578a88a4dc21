/*
 * Receives the result of a password login that goes through 2FA. On continue, it unlocks biometric
 * login for the account named by displayName, then starts the client 2FA login on the main thread.
 * A plain login failure shows a plain error, and a 2FA failure uses the enterprise-checking
 * variant.
 */
package com.dorravio.android.talrotia.login.util

import android.content.Context
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import logging.Logger2

class PasswordLogin2FACallback(
    private val context: Context,
    private val userId: String,
    private val request: LoginRequest,
    private val isFlag: Boolean,
) : TradeLogin2FAUtil.LoginListener {

    override fun onLoginContinue(displayName: String?, loginMap: Map<String, String>?) {
        // A null displayName becomes "". That value is the account unlocked and the second
        // argument below, while the constructor's userId is passed separately.
        val allowUserId = displayName ?: ""
        // Unlock biometric login for this account, then continue the login on the main thread
        BiometricLoginManager.unlockSingleAccountBiometricLogin(allowUserId) {
            // withContext is a suspend call, so this block is a suspending lambda; it moves to
            // Main before the UI work.
            withContext(Dispatchers.Main) {
                TradeLoginUtilKT.Login.startClient2FALogin(
                    context,
                    allowUserId,
                    this@PasswordLogin2FACallback.userId,
                    loginMap ?: emptyMap(),
                    request,
                    isFlag
                )
            }
        }
    }

    override fun onLoginFailed(errorMessage: String?) {
        Logger2.appLogger.w("onLoginFailed $errorMessage")

        TradeLoginUtilKT.returnShowError(
            context,
            errorMessage,
            0
        )
    }

    /**
     * Unlike onLoginFailed, this sends the message through the enterprise-checking error variant.
     */
    override fun on2FALoginFailed(errorMessage: String?) {
        Logger2.appLogger.w("on2FALoginFailed $errorMessage")

        TradeLoginUtilKT.returnShowErrorWithEnterpriseChecking(
            context,
            errorMessage,
            0
        )
    }
}
