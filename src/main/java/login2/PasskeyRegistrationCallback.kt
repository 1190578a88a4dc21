/*
 * Maps passkey registration results to a StatusCallback: success reports true and any error
 * reports false, with the error message dropped.
 */
package login2

import app.chart.StatusCallback
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyAuthManager

class PasskeyRegistrationCallback(
    private val callback: StatusCallback,
) :
    PasskeyAuthManager.PasskeyCallback {
    override fun onSuccess() {
        callback.onResult(true)
    }

    override fun onError(errorMessage: String) {
        callback.onResult(false)
    }
}
