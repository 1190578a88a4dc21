/*
 * Handles the outcome of the biometric prompt raised during registration. This runs after the
 * server has accepted the request and issued a token.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.dorravio.android.request.login.biometric_login.model.BiometricRegistrationResponseObject
import com.talrotia.library.biometric.BiometricAuthHelper
import com.talrotia.library.biometric.BiometricAuthenticationException

class RegistrationAuthCallback(
    private val listener: BiometricResultListener?,
    private val callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    private val response: BiometricRegistrationResponseObject,
    private val context: Context
) : BiometricAuthHelper.AuthenticationListenerAdapter() {

    override fun onAuthenticationFailed(t: Throwable) {
        // A single failed attempt only notifies the listener of the attempt. Every other failure
        // goes through the registration error path.
        if (t is BiometricAuthenticationException.BiometricAuthenticationAttemptFailed) {
            BiometricLoginManager.BiometricRegistration.notifyRegistrationAttemptFailed(listener)
        } else {
            BiometricLoginManager.BiometricRegistration.notifyRegistrationError(context, listener, callback, t)
        }
    }

    /**
     * The string returned by the prompt is not used. Success is reported with the server's
     * displayMessage from the registration response.
     */
    override fun onAuthenticationSucceeded(result: String) {
        BiometricLoginManager.BiometricRegistration.notifyRegistrationSuccess(listener, callback, response.displayMessage)
    }
}
