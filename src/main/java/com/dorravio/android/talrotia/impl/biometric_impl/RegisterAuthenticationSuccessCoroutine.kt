/*
 * Shows the success dialog for a finished registration after closing any loading and message
 * dialogs. The listener's onSuccess runs only when the dialog's action fires, right after that
 * dialog is dismissed.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener

fun registerAuthenticationSuccessCoroutine(
    callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    message: String,
    listener: BiometricResultListener?
) {
    BiometricLoginManager.dismissLoadingDialog()
    BiometricLoginManager.dismissMessageDialog()
    val dialog = callback(null, message, null) {
        BiometricLoginManager.dismissMessageDialog()
        listener?.onSuccess()
    }
    dialog.show()
    BiometricLoginManager.messageDialog = dialog
}
