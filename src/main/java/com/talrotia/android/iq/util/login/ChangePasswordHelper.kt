/*
 * Shows a password-change dialog on the current activity during login. When the dialog closes, it
 * either continues the trade login through TradeLoginManager.verifyUser (if the dialog reports a
 * change) or dismisses the loading dialog and re-enables the login form. With no current activity
 * it takes that failure path at once, without showing anything.
 */
package com.talrotia.android.iq.util.login

import android.content.Context
import com.talrotia.android.iq.LoginFormHelper.Actions.enableWhenLoginFailed
import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.external.utils.AuxiliaryUtil
import f4.ChangePasswordDialog
import s7.TradeLoginManager

object ChangePasswordHelper {

  @JvmStatic
  var isNeedChangePassword : Boolean = false

  @JvmStatic
  fun showChangePasswordDialog(
    context: Context,
    username: String,
    password: String,
    iqLogin: String,
    sessionID: String?,
    ipAddress: String,
    sessionTimeout: Int,
    shouldPromptForBiometricAuthenticationRegistration: Boolean
  ) {

    val activity = AuxiliaryUtil.getCurActivity()
    if (activity == null) {
      CommonActivityLauncher.dismissLoadingDialog()
      enableWhenLoginFailed(context, 0)
      return
    }
    // An empty password picks the single-argument constructor; otherwise the given password is
    // handed to the dialog.
    val dialog = if (password.isEmpty()) ChangePasswordDialog(activity) else ChangePasswordDialog(activity, password)

    dialog.setOnDismissListener {
      // Only the dialog's isChanged flag decides the outcome, and the password argument is not
      // passed on to verifyUser.
      if (dialog.isChanged) {
        TradeLoginManager.verifyUser(
          context,
          username,
          iqLogin,
          sessionID,
          ipAddress,
          sessionTimeout,
          shouldPromptForBiometricAuthenticationRegistration
        )
      } else {
        CommonActivityLauncher.dismissLoadingDialog()
        enableWhenLoginFailed(context, 0)
      }
    }

    dialog.show()
  }

}
