/*
 * Starts biometric registration for a username. It needs the main activity to host the later
 * prompt and resolves the user id from the bound users. It then sends the registration request,
 * whose reply goes to RegistrationResponseCallback.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import biometric.BiometricRequests
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager.BiometricResultListener
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.android.util.RootCheckUtil
import app.qualevik.BindedSecuritiesHelper

fun registerBiometricAuthenticationCoroutine(
    context: Context,
    username: String,
    listener: BiometricResultListener?,
    callback: (String?, String?, Throwable?, () -> Unit) -> Dialog,
    label: String?,
    deviceId: String?
) {
    val activity = AuxiliaryUtil.getMainActivity()
    // Without an activity no prompt can be shown. The flow stops here, closing only the loading
    // dialog and reporting a plain error string.
    if (activity == null) {
        BiometricLoginManager.dismissLoadingDialog()
        listener?.onError("activity not found")
        return
    }
    val userId = BindedSecuritiesHelper.getBindedUsersByUsername(context, username)?.userId.orEmpty()
    // A missing bound user and a null userId both become an empty string. Either case is reported
    // as user-not-found, and no request is sent.
    if (userId.isEmpty()) {
        BiometricLoginManager.BiometricRegistration.notifyRegistrationError(
            context, listener, callback, BiometricRequestException.BiometricRequestServiceUserNotFound(username)
        )
    } else {
        val requestCallback =
            RegistrationResponseCallback(context, listener, callback, activity, username)
        BiometricRequests.requestBiometricRegistration(
            context,
            requestCallback,
            label,
            userId,
            deviceId,
            "4.9.1",
            RootCheckUtil.isDeviceRooted(),
            LoginUtil.getTradeAPIVersion()
        )
    }
}
