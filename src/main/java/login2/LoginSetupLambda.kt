/*
 * Fills a LoginDialog from stored user settings and device info, then shows it on the main thread.
 * Username, remember flag, saved list and connection preference come from stored state. Biometric
 * and passkey login are offered only when a bound user exists and that feature is allowed. Before
 * the dialog is shown, it is registered for snackbars, the failure handler becomes the
 * login/logout interface, and dismissing the dialog clears the landing parameters.
 */
package login2

import android.content.Context
import android.content.DialogInterface
import app.qualevik.BindedSecuritiesHelper
import app.login.LoginDialog
import app.passkey2.PasskeyFacade
import app.core.AppFacade
import com.dorravio.android.talrotia.domain_switching.ConnectionRouteSwitchingUtils
import com.dorravio.android.talrotia.impl.biometric_impl.BiometricLoginManager
import com.dorravio.android.talrotia.util.DeviceInfo
import com.talrotia.library.android.util.UserInfoUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

suspend fun LoginSetupLambda(
    context: Context,
    username: String?,
    loginDialog: LoginDialog,
) {
    val version = DeviceInfo.getAppVersionString(context, true)
    // A null or empty argument falls back to the stored username, so a blank value never empties
    // the field.
    val displayUsername = username?.takeIf { it.isNotEmpty() } ?: UserInfoUtil.getUsername(context)
    val rememberUsername = UserInfoUtil.isRememberUsername(context)
    val savedUsernameList = UserInfoUtil.getUsernameList(context)

    loginDialog.setVersion(version)
    loginDialog.initUsername(displayUsername, rememberUsername)

    val connectionPreference = ConnectionRouteSwitchingUtils.selectedUserConnectionPreference
    loginDialog.setUserConnectionPreference(connectionPreference)

    loginDialog.setSavedUsernameList(savedUsernameList) { removed ->
        removeSavedUsername(context, removed)
    }

    val binded = BindedSecuritiesHelper.isBindedUserExist(context)

    val enableBiometricLogin: Boolean =
        when {
            // binded is compared with true, so a null result counts as no bound user and turns
            // biometric login off.
            binded == true && BiometricLoginManager.isAllowBiometricLogin(context) ->
                true

            else -> false
        }

    loginDialog.setEnableBiometricLogin(enableBiometricLogin)

    // The same null-means-unbound rule applies here, so passkey login needs both a bound user and
    // the feature.
    val isPasskeyLoginSupported = binded == true && PasskeyFacade.isPasskeyFeatureAvailable(context)
    loginDialog.setEnablePasskeyLogin(isPasskeyLoginSupported)

    AppFacade.setSnackBarLoginDialog(loginDialog)
    loginDialog.setOnDismissListener { dialog -> clearLandingOnDismiss(dialog) }
    AppFacade.setLoginLogoutInterface(LoginOrLogoutInterface.loginFailureHandler)

    // Only showing the dialog switches to the main thread; the setup above runs on the caller's
    // dispatcher.
    withContext(Dispatchers.Main) {
        showLoginLambda(loginDialog)
    }
}

private fun removeSavedUsername(
    context: Context,
    username: String,
) {
    UserInfoUtil.removeFromSavedUsernameList(context, username)
}

private fun clearLandingOnDismiss(dialog: DialogInterface) {
    LoginOrLogoutInterface.clearLandingParams()
}
