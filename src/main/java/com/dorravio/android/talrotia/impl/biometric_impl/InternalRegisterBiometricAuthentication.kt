/*
 * Starts biometric registration for a named user. It first resolves the main activity and the
 * bound user's id, stopping early if either is missing. It then passes the password, device token,
 * fixed app version string, rooted flag and trade API version to BiometricRequests. A
 * RegistrationResponseCallback carries the caller's callback, dialog factory, activity and
 * username for handling the response.
 */
package com.dorravio.android.talrotia.impl.biometric_impl

import android.app.Dialog
import android.content.Context
import biometric.BiometricRequests
import com.dorravio.android.talrotia.login.util.LoginUtil
import com.talrotia.library.android.util.DeviceUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import app.qualevik.BindedSecuritiesHelper

internal fun internalRegisterBiometricAuthentication(
    context: Context,
    username: String,
    secondPw: String,
    deviceToken: String,
    callback: BiometricAuthCallback?,
    dialogFactory: (title: String?, message: String?, t: Throwable?, onDismiss: () -> Unit) -> Dialog,
) {

    // With no main activity, the error goes to the callback if one is given, and the function
    // returns without any request.
    val activity = AuxiliaryUtil.getMainActivity() ?: return callback?.onError("activity not found") ?: Unit
    val user = BindedSecuritiesHelper.getBindedUsersByUsername(context, username)
    // A missing user or an empty userId goes to onRegisterError as a user-not-found exception, and
    // no request is sent.
    val userId = user?.userId?.takeIf { it.isNotEmpty() } ?: return onRegisterError(
        context,
        callback,
        dialogFactory,
        BiometricRequestException.BiometricRequestServiceUserNotFound(username)
    )

    BiometricRequests.requestBiometricRegistration(
        context,
        responseCallback = RegistrationResponseCallback(
            context,
            callback,
            dialogFactory,
            activity,
            username
        ),
        userPassword = secondPw,
        userId = userId,
        deviceToken = deviceToken,
        appVersion = "4.7.0",
        isDeviceRooted = DeviceUtil.isDeviceRooted(),
        tradeApiVersion = LoginUtil.getTradeAPIVersion()
    )
}
