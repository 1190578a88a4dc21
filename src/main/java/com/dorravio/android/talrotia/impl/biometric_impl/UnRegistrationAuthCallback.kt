/*
 * Handles the biometric prompt shown before unregistering. A passed prompt sends the
 * unregistration request, with the prompt's result string as the last argument.
 * UnRegistrationResponseCallback handles the reply.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import biometric.BiometricRequests
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.talrotia.library.biometric.BiometricAuthHelper
import com.talrotia.library.biometric.BiometricAuthenticationException

class UnRegistrationAuthCallback(
    private val context: Context,
    private val userId: String,
    private val label: String,
    private val listener: BiometricResultListener?,
    private val callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    private val token: String
) : BiometricAuthHelper.AuthenticationListenerAdapter() {

    override fun onAuthenticationFailed(t: Throwable) {
        // A single failed attempt only notifies the listener. Every other failure goes through the
        // unregistration error path.
        if (t is BiometricAuthenticationException.BiometricAuthenticationAttemptFailed) {
            BiometricLoginManager.BiometricUnregistration.notifyAttemptFailed(listener)
        } else {
            BiometricLoginManager.BiometricUnregistration.notifyError(context, listener, callback, t)
        }
    }

    override fun onAuthenticationSucceeded(result: String) {
        // The token is not sent with the request. It is handed to the response callback, so the
        // token is revoked only after the server confirms.
        BiometricRequests.requestBiometricUnRegistration(
            context, UnRegistrationResponseCallback(context, listener, callback, token), userId, label, result
        )
    }
}
