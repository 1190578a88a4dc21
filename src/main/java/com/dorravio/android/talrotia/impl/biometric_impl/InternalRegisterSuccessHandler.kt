/*
 * Shows the registration success message after clearing any loading and message dialogs. It stores
 * that dialog in BiometricAuthHelper.messageDialog and calls onSuccess on the callback only once
 * the dialog is dismissed.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog

internal fun internalRegisterBiometricAuthenticationSuccess(
    callback: BiometricAuthCallback?,
    dialogFactory: (
        title: String?,
        message: String?,
        t: Throwable?,
        onDismiss: () -> Unit
    ) -> Dialog,
    message: String,
) {
    BiometricAuthHelper.instance.let {
        it.dismissLoadingDialog()
        it.dismissMessageDialog()
    }

    val dialog = dialogFactory(null, message, null) { dismissWithSuccess(callback) }
    dialog.show()
    BiometricAuthHelper.messageDialog = dialog
}

private fun dismissWithSuccess(callback: BiometricAuthCallback?) {
    BiometricAuthHelper.instance.dismissMessageDialog()
    callback?.onSuccess()
}
