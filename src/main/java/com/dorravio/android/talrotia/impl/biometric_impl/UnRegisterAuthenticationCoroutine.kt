/*
 * Starts the biometric prompt that confirms unregistration for a username. Without the main
 * activity, it closes the loading dialog and reports an error to the listener. If
 * BindedSecuritiesHelper gives no non-empty user id, it reports user-not-found through the
 * unregistration error path. Otherwise, on the main dispatcher, it builds the prompt text from
 * string resources and starts biometric decryption, with UnRegistrationAuthCallback taking the
 * outcome.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import androidx.core.content.ContextCompat
import app.qualevik.BindedSecuritiesHelper
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.talrotia.library.biometric.BiometricAuthHelper.BiometricPromptInfo
import com.talrotia.library.external.utils.AuxiliaryUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun runUnRegisterAuthentication(
    context: Context,
    username: String,
    listener: BiometricResultListener?,
    callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    label: String?
) {
    val activity = AuxiliaryUtil.getMainActivity()
    if (activity == null) {
        BiometricLoginManager.dismissLoadingDialog()
        listener?.onError("activity not found")
        return
    }

    val userData = BindedSecuritiesHelper.getBindedUsersByUsername(context, username)
    val userId: String? = userData?.userId
    if (userId.isNullOrEmpty()) {
        BiometricLoginManager.BiometricUnregistration.notifyError(
            context,
            listener,
            callback,
            BiometricRequestException.BiometricRequestServiceUserNotFound(username)
        )
        return
    }

    // Both the prompt setup and the decryption start run on the main thread, using the activity's
    // main executor.
    withContext(Dispatchers.Main) {
        val executor = ContextCompat.getMainExecutor(activity)

        val auth1Prompt = BiometricPromptInfo(
            title = context.getString(R.string.system_biometric_prompt_biometric_unregistration_title),
            negativeButtonText = context.getString(R.string.system_biometric_prompt_negative_button),
            description = context.getString(R.string.system_biometric_prompt_biometric_unregistration_description)
        )

        BiometricLoginManager.startBiometricDecryption(
            activity, executor, username, auth1Prompt,
            UnRegistrationAuthCallback(
                context,
                label.orEmpty(),
                userId,
                listener,
                callback,
                username
            )
        )
    }
}
