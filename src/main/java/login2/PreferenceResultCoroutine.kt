/*
 * Moves to the main thread before updating the login dialog with the chosen preference.
 */
package login2

import app.login.LoginDialog
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PreferenceResultCoroutine(
    loginDialog: LoginDialog,
    uCP: UserConnectionPreference,
) {
    withContext(Dispatchers.Main) {
        SetUserConnectionPreferenceCoroutine(loginDialog, uCP)
    }
}
