/*
 * Keeps at most one passcode dialog in a single shared reference. Both public entry points go
 * through showPasscodeDialog, which dismisses the tracked dialog before building and storing a new
 * one. Failures are logged or dropped rather than thrown.
 */
package twofa

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import logging.Logger

object PasscodeDialogs {

  private var passcodeDialog: DialogFragment? = null

  @JvmStatic
  fun displayPasscodeDialogForManual(context: Context,
                                     userList: List<SharedPreferencesHelper.UserData>,
                                     fragmentManager: FragmentManager?) {

    showPasscodeDialog(context, userList, false, null, fragmentManager)
  }

  @JvmStatic
  private fun showPasscodeDialog(context: Context,
                                 userList: List<SharedPreferencesHelper.UserData>,
                                 fromPush: Boolean,
                                 selectedUserId: String?,
                                 manager: FragmentManager?) {

    // Dismissing first keeps an earlier dialog from staying on screen untracked.
    dismissPasscodeDialog()

    passcodeDialog = DialogFactory.create2faPasscodeDialog(context, userList, fromPush, selectedUserId)

    runCatching {
      // A null manager is thrown so that onFailure logs it; the new dialog stays stored but is not
      // shown.
      if (manager == null) throw Exception()
      passcodeDialog?.show(manager, "login_passcode")
    }.onFailure { Logger.w(it, "failed displayPasscodeDialog") }
  }

  @JvmStatic
  fun displayPasscodeDialogForNotification(context: Context,
                                           userList: List<SharedPreferencesHelper.UserData>,
                                           selectedUserId: String?,
                                           fragmentManager: FragmentManager?) {

    showPasscodeDialog(context, userList, true, selectedUserId, fragmentManager)
  }

  fun dismissPasscodeDialog() {
    runCatching {
      // If dismiss throws, the null assignment is skipped and the reference is kept.
      passcodeDialog?.dismiss()
      passcodeDialog = null
    }
  }
}
