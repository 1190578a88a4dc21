/*
 * Handles a failed biometric unregistration by closing the loading and message dialogs, applying
 * side effects for an invalidated key or a lockout, and choosing a title and message for the
 * error. The callback builds a dialog from title, message and error plus a dismiss action. The
 * dialog is then shown and stored as the manager's message dialog. Its dismiss action,
 * reportError, closes that dialog and passes the error text to the listener.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.talrotia.library.biometric.BiometricAuthenticationException
import com.talrotia.library.external.utils.LoginErrorCode

internal fun handleUnRegisterError(
    err: Throwable,
    context: Context,
    callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    listener: BiometricResultListener?
) {
    val biometricManager = BiometricLoginManager

    biometricManager.dismissLoadingDialog()
    biometricManager.dismissMessageDialog()

    // An invalidated key revokes biometric login, and a lockout locks biometric login for
    // accounts; any other error has no side effect.
    when (err) {
        is KeyPermanentlyInvalidatedException -> {
            BiometricLoginManager.revokeBiometricOnBiometricKeyChanged()
        }

        is BiometricAuthenticationException.BiometricLockoutFailed -> {
            // The lock result is not needed here
            biometricManager.lockAccountsBiometricLogin {}
        }

        else -> {}
    }

    val title = if (err is BiometricAuthenticationException.BiometricLockoutFailed) {
        context.getString(R.string.error_message_system_biometric_lockout_title)
    } else {
        null
    }

    val message = when (err) {
        is BiometricAuthenticationException.BiometricLockoutFailed -> {
            context.getString(R.string.error_message_system_biometric_lockout_content)
        }

        is BiometricRequestException.BiometricRequestResponseInvalid -> {
            err.displayMessage
        }

        is BiometricRequestException.BiometricRequestNetworkError -> {
            // The message for a network error is the generic network text followed by the
            // unregister error code.
            context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BiomUnReg.code
        }

        else -> {
            null
        }
    }

    val showMessageDialog =
        callback.invoke(title, message, err) {
            reportError(listener, err)
        }

    showMessageDialog.show()
    // Stored so that a later dismissMessageDialog call can close this dialog.
    BiometricLoginManager.messageDialog = showMessageDialog
}

private fun reportError(listener: BiometricResultListener?, err: Throwable) {
    BiometricLoginManager.dismissMessageDialog()
    listener?.onError(err.localizedMessage)
}
