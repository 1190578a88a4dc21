/*
 * Replaces any passcode dialog already on screen with a new one, holding the current
 * DialogFragment in a single process-wide field. Each display call first dismisses and clears the
 * previous dialog, then builds a new one through AuthDialogFactory and shows it under the
 * "login_passcode" tag. The manual variant and the notification variant only fix the push flag and
 * the selected user. Failures to show are logged, not thrown.
 */
package app.auth.dialog

import android.content.Context
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import logging.AppLogger

object PasscodeDialogManager {

    private var passcodeDialog: DialogFragment? = null

    @JvmStatic
    fun displayPasscodeDialog(
        context: Context,
        userList: List<SharedPreferencesHelper.UserData>,
        isFromPush: Boolean,
        selectedUserId: String?,
        fragmentManager: FragmentManager?
    ) {
        // This has to run before the field is reassigned, or the earlier dialog would lose its
        // only reference here and could no longer be dismissed.
        dismissPasscodeDialog()

        // The field is set even if showing fails below, so a later dismiss call still targets this
        // instance.
        passcodeDialog = AuthDialogFactory.create2faPasscodeDialog(context, userList, isFromPush, selectedUserId)
        try {
            // A missing fragment manager is logged as a failure
            (fragmentManager ?: throw Exception()).let {
                passcodeDialog?.show(it, "login_passcode")
            }
        } catch (e: Throwable) {
            AppLogger.w(e, "failed displayPasscodeDialog")
        }
    }

    @JvmStatic
    fun displayPasscodeDialogForManual(
        context: Context,
        userList: List<SharedPreferencesHelper.UserData>,
        fragmentManager: FragmentManager?
    ) {
        displayPasscodeDialog(context, userList, isFromPush = false, selectedUserId = null, fragmentManager = fragmentManager)
    }

    @JvmStatic
    fun displayPasscodeDialogForNotification(
        context: Context,
        userList: List<SharedPreferencesHelper.UserData>,
        selectedUserId: String?,
        fragmentManager: FragmentManager?
    ) {
        displayPasscodeDialog(context, userList, isFromPush = true, selectedUserId = selectedUserId, fragmentManager = fragmentManager)
    }

    /**
     * If dismiss throws, the field keeps the old reference until the next display call overwrites
     * it.
     */
    fun dismissPasscodeDialog() {
        try {
            passcodeDialog?.dismiss()
            passcodeDialog = null
        } catch (e: Throwable) {
            // Failures while dismissing are ignored
        }
    }
}
