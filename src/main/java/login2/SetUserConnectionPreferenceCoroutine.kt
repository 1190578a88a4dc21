/*
 * Applies the preference to the login dialog, then closes the shared loading dialog.
 */
package login2

import app.login.LoginDialog
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference

suspend fun SetUserConnectionPreferenceCoroutine(
    loginDialog: LoginDialog,
    uCP: UserConnectionPreference,
) {
    loginDialog.setUserConnectionPreference(uCP)
    LoginOrLogoutInterface.Login.dismissLoadingDialog()
}
