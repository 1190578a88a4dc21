/*
 * Builds the dialogs for the second-factor login flows: a menu of four security-token actions, the
 * passcode dialog for the bound users, user pickers for pending-action approval and for web login,
 * and a single-button error shown when no user is bound. Most methods call MessageDialog.build
 * with a configuration block. The block sets a title, adds one tappable item per choice that calls
 * back into the caller, adds a cancel button with an empty action, and marks the dialog
 * cancelable, including by touching outside it. The caller learns the choice only through its
 * callbacks, and the factory keeps no state.
 */
package app.auth.dialog

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.DialogFragment
import app.dialog.MessageDialog
import app.passcode.PasscodeDialog
import com.dorravio.android.talrotia.R
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import ui.dialog.BaseMessageDialog

object AuthDialogFactory {

    /**
     * Items appear in the order they are added, and each one calls exactly one of the four
     * callbacks, so the caller decides where each choice leads.
     */
    @JvmStatic
    fun create2faActionDialog(
        context: Context,
        onWebAuthClicked: () -> Unit,
        onGenerate2faPasscodeClicked: () -> Unit,
        onWebTradeApprovalClicked: () -> Unit,
        onWebQrCodeAuthClicked: () -> Unit
    ): Dialog {
        return MessageDialog.build(context) {
            setTitle(R.string.retrieve_security_token)

            addItem(R.string.auth_web_login) {
                onWebAuthClicked.invoke()
            }
            addItem(R.string.auth_bind_second_device) {
                onGenerate2faPasscodeClicked.invoke()
            }
            addItem(R.string.auth_web_trade_approval) {
                onWebTradeApprovalClicked.invoke()
            }
            addItem(R.string.auth_web_login_qr_auth) {
                onWebQrCodeAuthClicked.invoke()
            }
            // Cancel gets an empty block, so it runs no caller code.
            addButton(com.qualevik.fidosdklib.R.string.cancel) {}

            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * Each UserData adds its display name and id in list order, and an empty list adds no users.
     * The result is a DialogFragment rather than a Dialog, so it has to be shown through a
     * FragmentManager, as PasscodeDialogManager does.
     */
    @JvmStatic
    fun create2faPasscodeDialog(
        context: Context,
        userList: List<SharedPreferencesHelper.UserData>,
        isFromPush: Boolean,
        selectedUserId: String?
    ): DialogFragment =
        PasscodeDialog.build(context) {
            setFromPush(isFromPush)
            setSelectedUserId(selectedUserId)
            userList.forEach {
                addUserList(it.userDisplayName, it.userId)
            }
        }

    @JvmStatic
    fun createAppPendingActionApprovalDialog(
        context: Context,
        usernameList: List<String>,
        onUserSelected: (String) -> Unit
    ): Dialog {
        return MessageDialog.build(context) {
            setTitle(R.string.web_trade_approval_dialog_title)

            // The tapped username string itself goes to onUserSelected, so duplicate names produce
            // identical items that report the same value.
            usernameList.forEach { username ->
                addItem(username) {
                    onUserSelected.invoke(username)
                }
            }
            addButton(com.qualevik.fidosdklib.R.string.cancel) {}

            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    /**
     * The content is fixed, with one confirm button that takes no callback.
     */
    @JvmStatic
    fun createEmptyBindedUserErrorDialog(context: Context): Dialog =
        BaseMessageDialog.createSingleButtonMessageDialog(context) {
            setTitle(R.string.login_error_title)
            setMessage(R.string.fa_web_login_no_acc)
            setButton(R.string.com_talrotia_confirm)
        }

    /**
     * Built the same way as createAppPendingActionApprovalDialog and differs only in the title.
     */
    @JvmStatic
    fun createWebAuthUserDialog(
        context: Context,
        usernameList: List<String>,
        onUserSelected: (String) -> Unit
    ): Dialog {
        return MessageDialog.build(context) {
            setTitle(R.string.fa_web_title)

            usernameList.forEach { username ->
                addItem(username) {
                    onUserSelected.invoke(username)
                }
            }
            addButton(com.qualevik.fidosdklib.R.string.cancel) {}

            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }
}
