/*
 * Handles a failed biometric registration. It closes any loading and message dialogs, then runs
 * side effects for a changed key or a biometric lockout. It picks a title and message for the
 * error and shows a dialog built by the caller's callback. The listener hears of the error only
 * when that dialog's action runs, and the shown dialog is stored in
 * BiometricLoginManager.messageDialog.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import android.security.keystore.KeyPermanentlyInvalidatedException
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.talrotia.library.biometric.BiometricAuthenticationException
import com.talrotia.library.external.utils.LoginErrorCode

fun registerAuthenticationErrorCoroutine(
    error: Throwable,
    context: Context,
    callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    listener: BiometricResultListener?
) {
    BiometricLoginManager.dismissLoadingDialog()
    BiometricLoginManager.dismissMessageDialog()

    // An invalidated key leads to revoking biometric state. A lockout locks the accounts'
    // biometric login, with LockAccountsCoroutine passed as the follow-up.
    if (error is KeyPermanentlyInvalidatedException) {
        BiometricLoginManager.revokeBiometricOnBiometricKeyChanged()
    } else if (error is BiometricAuthenticationException.BiometricLockoutFailed) {
        BiometricLoginManager.lockAccountsBiometricLogin(
            LockAccountsCoroutine(context)
        )
    }

    val title =
        if (error is BiometricAuthenticationException.BiometricLockoutFailed) context.getString(R.string.error_message_system_biometric_lockout_title)
        else null

    // A network error gets the generic net-error string with the BiomReg code appended. Any
    // unmatched error yields a null message, leaving the callback to work from the Throwable it
    // also receives.
    val message = when (error) {
        is BiometricAuthenticationException.BiometricLockoutFailed -> context.getString(R.string.error_message_system_biometric_lockout_content)
        is BiometricRequestException.BiometricRequestResponseInvalid -> error.displayMessage
        is BiometricRequestException.BiometricRequestNetworkError -> context.getString(R.string.com_talrotia_net_error) + LoginErrorCode.BiomReg.code
        else -> null
    }

    val dialog = callback(title, message, error) {
        BiometricLoginManager.dismissMessageDialog()
        listener?.onError(error.localizedMessage)
    }
    dialog.show()
    BiometricLoginManager.messageDialog = dialog
}
