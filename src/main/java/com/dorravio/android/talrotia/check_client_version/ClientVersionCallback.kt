/*
 * Turns the server's answer to the client version check into a dialog or lets the app continue.
 * Network failures, a null response and any result other than the four handled cases simply run
 * the optional callback, so the app carries on. An optional update shows a dialog that also
 * carries the callback. A forced update and the two error results show dialogs without it.
 */
package com.dorravio.android.talrotia.check_client_version

import android.app.Activity
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DefaultResponse
import app.network.ResultCallback
import timber.log.Timber

/**
 * callback is the step to run once the check lets the app continue; activity hosts any dialog that
 * is shown.
 */
class ClientVersionCallback(val callback: (() -> Unit)?, val activity:Activity)
    : ResultCallback<DefaultResponse> {
    private val TAG = "CheckClientVersion"
    override fun onFailure(t: Throwable) {
        Timber.tag(TAG).w(t, "checkClientVersion request failed")
        callback?.invoke()
    }

    override fun onResponse(response: DefaultResponse?) {
        if (response == null) {
            Timber.tag(TAG).w("checkClientVersion response failed")
            callback?.invoke()
            return
        }


        // Maps the raw return and error codes to an enum value; the else branch below covers every
        // result other than the four named cases.
        val checkClientVersionResponse = CheckClientVersionResponse.getResponse(
            returnCode = response.returnCode,
            errorCode = response.errorCode
        )

        when (checkClientVersionResponse) {
            CheckClientVersionResponse.UPDATE_AVAILABLE -> {
                ClientVersionChecker.showNewVersionDialog(
                    activity = activity,
                    callback = callback
                )
            }

            // The callback is not passed on here, so the caller's flow does not resume from this
            // dialog.
            CheckClientVersionResponse.FORCE_UPDATE_REQUIRED -> {
                ClientVersionChecker.showMustUpdateDialog(
                    activity = activity
                )
            }

            // Falls back to the generic network error text when the result carries no string
            // resource.
            CheckClientVersionResponse.APP_TERMINATED -> {
                ClientVersionChecker.showErrorDialog(
                    activity = activity,
                    stringResId = checkClientVersionResponse?.stringRes ?: R.string.com_talrotia_net_error
                )
            }

            CheckClientVersionResponse.UNWANTED_OS_VERSION -> {
                ClientVersionChecker.showErrorDialog(
                    activity = activity,
                    stringResId = checkClientVersionResponse?.stringRes ?: R.string.com_talrotia_net_error
                )
            }

            else -> {
                callback?.invoke()
            }
        }
    }
}
