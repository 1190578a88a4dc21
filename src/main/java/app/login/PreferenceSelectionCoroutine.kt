/*
 * Picks a connection route from availableRoutes by index, shows the login dialog, then runs
 * PreferenceSelectCoroutine on the IO dispatcher and suspends until it returns.
 */
package app.login

import android.content.Context
import app.login2.LoginDialog
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun PreferenceSelectionCoroutine(
    index: Int,
    context: Context,
    dialog: LoginDialog,
) {
    val preference = UserConnectionPreference.availableRoutes[index]
    LoginOrLogoutInterface.Login.showLoginDialog(context)
    withContext(Dispatchers.IO) {
        app.login.PreferenceSelectCoroutine(preference, dialog)
    }
}
