/*
 * Turns the server's reply to a registration request into a network error, a parse or validation
 * error, or a biometric prompt. On a valid reply, the response token goes to
 * BiometricLoginManager.promptEncryption together with a RegistrationAuthCallback. Registration
 * therefore completes only after the user passes that prompt.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import androidx.core.content.ContextCompat
import timber.log.Timber
import android.app.Dialog
import android.content.Context
import androidx.fragment.app.FragmentActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.dorravio.android.request.login.biometric_login.model.BiometricRegistrationResponseObject
import com.talrotia.library.biometric.BiometricAuthHelper
import app.network.ResultCallback

class RegistrationResponseCallback(
    private val context: Context,
    private val listener: BiometricResultListener?,
    private val callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    private val activity: FragmentActivity,
    private val username: String
) : ResultCallback<BiometricRegistrationResponseObject> {

    /**
     * A transport failure is logged with its throwable and reported as
     * BiometricRequestNetworkError, which keeps only the localized message.
     */
    override fun onFailure(t: Throwable) {
        Timber.w(
            t, "internalRegisterBiometricAuthentication sendBiometricAuthenticationRegistration error"
        )
        BiometricLoginManager.BiometricRegistration.notifyRegistrationError(
            context, listener, callback, BiometricRequestException.BiometricRequestNetworkError(t.localizedMessage)
        )
    }

    override fun onResponse(response: BiometricRegistrationResponseObject?) {
        // A null body is treated as a parse failure.
        if (response == null) {
            BiometricLoginManager.BiometricRegistration.notifyRegistrationError(
                context, listener, callback, BiometricRequestException.BiometricRequestResponseParsingFailed()
            )

        } else if (!response.isValidResponse()) {
            // A parsed reply that fails isValidResponse passes on its return code, error code,
            // error message and display message, so the server's own text can reach the user.
            BiometricLoginManager.BiometricRegistration.notifyRegistrationError(
                context, listener, callback, BiometricRequestException.BiometricRequestResponseInvalid(
                    response.returnCode,
                    response.errorCode,
                    response.errorMessage,
                    response.displayMessage
                )
            )

        } else {
            // Using the activity's main executor makes the prompt callbacks arrive on the UI
            // thread.
            val executor = ContextCompat.getMainExecutor(activity)
            val token = response.token
            val promptInfo = BiometricAuthHelper.BiometricPromptInfo(
                context.getString(R.string.system_biometric_prompt_biometric_registration_title),
                context.getString(R.string.system_biometric_prompt_negative_button),
                context.getString(R.string.system_biometric_prompt_biometric_registration_description)
            )
            // The response is kept so that the success dialog can show its displayMessage.
            val authCallback = RegistrationAuthCallback(listener, callback, response, context)
            BiometricLoginManager.promptEncryption(
                activity, executor, username, promptInfo, token, authCallback
            )
        }
    }
}
