/*
 * Runs a passkey login in two stages: it first checks that the activity is an AppCompatActivity
 * and that a stored passkey token exists for the username, then runs PasskeyAuthenticator.login
 * and, on a non-empty session key, hands that key to PasskeyRequests.requestPasskeyLogin. The same
 * request also carries the token, the device identifier, the root-check flag and the caller's
 * values. Each of the four failure paths reports once to onPasskeyAuthenticationFailed with its
 * own PasskeyRequestException subtype, so callers can tell which step failed. The same listener
 * receives the server request's outcome through ResultCallback<String>.
 */
package com.dorravio.android.talrotia.impl.passkey_impl

import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.talrotia.library.android.util.RootCheckUtil
import com.dorravio.android.talrotia.util.DeviceInfo
import logging.Logger2
import app.network.ResultCallback
import app.dorsadex.PasskeyAuthenticator
import app.passkey.PasskeyRequests
import app.passkey2.PasskeyFacade

object PasskeyLogin {

    /**
     * Nothing is thrown to the caller: each precondition failure calls the listener once and
     * returns. The nullable arguments are passed on to the server request unchanged.
     */
    @JvmStatic
    fun startPasskeyLogin(
        activity: FragmentActivity,
        username: String,
        requestListener: PasskeyRequestListener,
        loginToken: String?,
        serviceUserId: String?,
        language: String?,
        timestamp: String?,
        ipAddress: String?,
        versionName: String
    ) {
        // The cast gives null instead of throwing when the activity is a plain FragmentActivity,
        // so the failure can be reported through the listener.
        val currentActivity = activity as? AppCompatActivity
        if (currentActivity == null) {
            Logger2.w("startPasskeyLogin failed activity issue")
            requestListener.onPasskeyAuthenticationFailed(PasskeyRequestException.PasskeyRequestLoginActivityError())
            return
        }
        // Null and empty tokens are both treated as missing, so authentication never starts
        // without a token to send afterwards.
        val passkeyToken = PasskeyFacade.getPasskeyToken(username)
        if (passkeyToken.isNullOrEmpty()) {
            Logger2.w("startPasskeyLogin failed passkeyToken not found")
            requestListener.onPasskeyAuthenticationFailed(PasskeyRequestException.PasskeyRequestLoginPasskeyTokenError())
            return
        }
        PasskeyAuthenticator.login(
            currentActivity,
            username,
            { sessionKey ->
                if (sessionKey.isNullOrEmpty()) {
                    // This covers an authentication that completed but produced no usable key,
                    // which is separate from the error callback below.
                    Logger2.w("startPasskeyLogin failed sdk authentication failed null sessionKey")
                    requestListener.onPasskeyAuthenticationFailed(PasskeyRequestException.PasskeyRequestLoginDorsaDexSessionKeyError())
                } else {
                    Logger2.i("startPasskeyLogin sdk authentication success")
                    // The stored token is paired with the fresh session key here. The device
                    // identifier and root status are read only at this point, after authentication
                    // succeeds.
                    PasskeyRequests.requestPasskeyLogin(
                        activity,
                        requestListener,
                        loginToken,
                        serviceUserId,
                        passkeyToken,
                        sessionKey,
                        language,
                        DeviceInfo.getDeviceSecureUUID(activity),
                        RootCheckUtil.isDeviceRooted(),
                        timestamp,
                        ipAddress,
                        versionName
                    )
                }
            },
            {
                // The failure value can be of any type; an Exception is also passed to the logger
                // as its own argument, while anything else only appears in the message.
                if (it is Exception) {
                    Logger2.w(it, "startPasskeyLogin failed sdk authentication failed $it")
                } else {
                    Logger2.w("startPasskeyLogin failed sdk authentication failed $it")
                }
                // Every authenticator error maps to this one exception type, whatever its cause.
                requestListener.onPasskeyAuthenticationFailed(PasskeyRequestException.PasskeyRequestLoginDorsaDexAuthenticationError())
            }
        )
    }

    /**
     * Success results arrive through the inherited ResultCallback<String>, and failures before the
     * server request arrive through onPasskeyAuthenticationFailed.
     */
    interface PasskeyRequestListener : ResultCallback<String> {
        fun onPasskeyAuthenticationFailed(t: Throwable)
    }
}
