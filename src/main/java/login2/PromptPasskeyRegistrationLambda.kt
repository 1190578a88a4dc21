/*
 * Starts passkey registration for the given user with the current session ID and password, with
 * false as the fifth argument. Results go through PasskeyRegistrationCallback; a null callback is
 * passed on as null.
 */
package login2

import android.content.Context
import app.chart.StatusCallback
import com.dorravio.android.talrotia.impl.passkey_impl.PasskeyAuthManager
import com.dorravio.android.talrotia.login.util.LoginUtil

fun PromptPasskeyRegistrationLambda(
    context: Context,
    username: String,
    password: String?,
    callback: StatusCallback?,
) {
    PasskeyAuthManager.registerPasskeyAuthentication(
        context,
        username,
        LoginUtil.getSessionID(),
        password,
        false,
        callback?.let { PasskeyRegistrationCallback(it) },
    )
}
