/*
 * Shows the result dialog after a successful biometric unregistration. It closes the loading
 * dialog and any earlier message dialog, then has callback build a dialog with label as its
 * message and no title or error. The dialog is shown and stored as the manager's message dialog,
 * and its dismiss action closes that dialog and notifies the listener.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener

internal fun handleUnRegisterSuccess(
    callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    label: String?,
    listener: BiometricResultListener?
) {
    val biometricManager = BiometricLoginManager

    biometricManager.dismissLoadingDialog()
    biometricManager.dismissMessageDialog()

    val showMessageDialog = callback.invoke(null, label, null) {
        reportSuccess(listener)
    }

    showMessageDialog.show()
    BiometricLoginManager.messageDialog = showMessageDialog
}

private fun reportSuccess(listener: BiometricResultListener?) {
    BiometricLoginManager.dismissMessageDialog()
    listener?.onSuccess()
}
