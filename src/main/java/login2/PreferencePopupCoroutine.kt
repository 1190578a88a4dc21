/*
 * Saves the chosen connection preference through ConnectionRouteSwitchingUtils, then passes it to
 * the login dialog when the completion callback runs.
 */
package login2

import android.content.Context
import app.login.LoginDialog
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference

suspend fun PreferencePopupCoroutine(
    context: Context,
    uCP: UserConnectionPreference,
    loginDialog: LoginDialog,
) {
    ConnectionRouteSwitchingUtils.setUserConnectionPreference(context, uCP) {
        PreferenceResultCoroutine(loginDialog, uCP)
    }
}
