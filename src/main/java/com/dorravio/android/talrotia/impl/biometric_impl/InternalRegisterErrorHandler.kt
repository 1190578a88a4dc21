/*
 * Handles a failed biometric registration. It clears any loading and message dialogs and applies
 * side effects for key invalidation or lockout. It then shows a dialog from the caller's factory
 * and reports the error to the callback only when that dialog is dismissed. The dialog is stored
 * in BiometricAuthHelper.messageDialog so later dismissMessageDialog calls can close it.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import com.dorravio.android.talrotia.R
import com.talrotia.library.biometric.BiometricAuthenticationException
import com.talrotia.library.external.utils.LoginErrorCode

internal fun internalRegisterBiometricAuthenticationError(
    error: Throwable,
    context: Context,
    dialogFactory: (
        title: String?,
        message: String?,
        t: Throwable?,
        onDismiss: () -> Unit,
    ) -> Dialog,
    callback: BiometricAuthCallback?,
) {
    BiometricAuthHelper.instance.let {
        it.dismissLoadingDialog()
        it.dismissMessageDialog()
    }

    // A changed biometric key revokes biometric login. A lockout locks biometric login for
    // accounts, and the lock result is ignored. Other errors have no side effect.
    when (error) {
        is KeyPermanentlyInvalidatedException -> {
            BiometricAuthHelper.revokeBiometricOnBiometricKeyChanged()
        }

        is BiometricAuthenticationException.BiometricLockoutFailed -> {
            BiometricAuthHelper.instance.lockAccountsBiometricLogin { _ -> }
        }

        else -> {}
    }

    val title = when (error) {
        is BiometricAuthenticationException.BiometricLockoutFailed -> context.getString(R.string.error_message_system_biometric_lockout_title)
        else -> null
    }
    // Network errors show the generic network text with the registration error code appended.
    // Unlisted errors give the factory a null title and message.
    val message = when (error) {
        is BiometricAuthenticationException.BiometricLockoutFailed -> context.getString(R.string.error_message_system_biometric_lockout_content)
        is BiometricRequestException.BiometricRequestResponseInvalid -> error.displayMessage
        is BiometricRequestException.BiometricRequestNetworkError -> context.getString(com.dorravio.android.talrotia.R.string.com_talrotia_net_error) + LoginErrorCode.BiomReg.code
        else -> null
    }

    val dialog = dialogFactory(title, message, error) { dismissWithError(callback, error) }
    dialog.show()
    BiometricAuthHelper.messageDialog = dialog
}

private fun dismissWithError(callback: BiometricAuthCallback?, error: Throwable) {
    BiometricAuthHelper.instance.dismissMessageDialog()
    callback?.onError(error.localizedMessage)
}
