/*
 * Maps a chosen route index to a connection preference, shows the loading dialog, then builds a
 * PreferencePopupCoroutine for that preference on the IO dispatcher.
 */
package login2

import android.content.Context
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.login.LoginDialog

class ConnectionPreferenceSelectCoroutine(
    private val index: Int,
    private val context: android.content.Context,
    private val loginDialog: LoginDialog,
) {
    suspend fun run() {
        // An index outside availableRoutes throws here, before the loading dialog is shown.
        val preference = UserConnectionPreference.availableRoutes[index]
        LoginOrLogoutInterface.Login.showLoadingDialog(context)
        withContext(Dispatchers.IO) {
            PreferencePopupCoroutine(context, preference, loginDialog)
        }
    }
}
