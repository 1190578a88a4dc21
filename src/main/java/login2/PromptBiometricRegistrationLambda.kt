/*
 * Starts biometric registration from the login page for the given user, passing the current
 * session ID and password. A null callback is passed on as null; otherwise results go through
 * BiometricRegistrationCallback.
 */
package login2

import android.content.Context
import app.chart.SuccessCallback
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.login.util.LoginUtil

fun PromptBiometricRegistrationLambda(
    context: Context,
    username: String,
    password: String?,
    callback: SuccessCallback?,
) {
    BiometricLoginManager.BiometricRegistration.LoginPage.registerBiometricAuthentication(
        context,
        username,
        LoginUtil.getSessionID(),
        password,
        callback?.let { BiometricRegistrationCallback(it) },
    )
}
