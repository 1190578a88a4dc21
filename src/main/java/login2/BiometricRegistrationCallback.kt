/*
 * Adapts biometric result events to one boolean SuccessCallback: success reports true, an error
 * reports false, and a failed attempt reports nothing, so the callback waits for a final outcome.
 */
package login2

import app.chart.SuccessCallback
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager

class BiometricRegistrationCallback(
    private val callback: SuccessCallback,
) :
    BiometricLoginManager.BiometricResultListener {
    override fun onSuccess() {
        callback.onResult(true)
    }

    override fun onAttemptFailed(errorMessage: String) {
        // do nothing
    }

    override fun onError(errorMessage: String) {
        callback.onResult(false)
    }
}
