/*
 * Turns the server's reply to an unregistration request into either an error or a success report.
 * Only a valid reply revokes the token, and it does so before the listener hears of success.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import timber.log.Timber
import android.app.Dialog
import android.content.Context
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.dorravio.android.request.login.biometric_login.model.BiometricUnRegistrationResponseObject
import app.network.ResultCallback

class UnRegistrationResponseCallback(
    private val context: Context,
    private val listener: BiometricResultListener?,
    private val callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    private val token: String
) : ResultCallback<BiometricUnRegistrationResponseObject> {

    override fun onFailure(t: Throwable) {
        // A transport failure is logged and reported as a network error with the throwable's
        // localized message. The token is left untouched.
        Timber.w(
            t, "internalUnRegisterBiometricAuthentication sendBiometricAuthenticationUnRegistration error"
        )
        BiometricLoginManager.BiometricUnregistration.notifyError(
            context, listener, callback, BiometricRequestException.BiometricRequestNetworkError(t.localizedMessage)
        )
    }

    override fun onResponse(response: BiometricUnRegistrationResponseObject?) {
        // A null body counts as a parse failure. An invalid reply carries its codes and messages
        // into BiometricRequestResponseInvalid, and neither case revokes the token.
        if (response == null) {
            BiometricLoginManager.BiometricUnregistration.notifyError(
                context, listener, callback, BiometricRequestException.BiometricRequestResponseParsingFailed()
            )

        } else if (!response.isValidResponse()) {
            BiometricLoginManager.BiometricUnregistration.notifyError(
                context, listener, callback, BiometricRequestException.BiometricRequestResponseInvalid(
                    response.returnCode,
                    response.errorCode,
                    response.errorMessage,
                    response.displayMessage
                )
            )

        } else {
            // Revoking comes before notifySuccess, so the token is already revoked by the time
            // success is reported.
            BiometricLoginManager.revokeBiometricToken(token)
            BiometricLoginManager.BiometricUnregistration.notifySuccess(listener, callback, response.displayMessage)
        }
    }
}
