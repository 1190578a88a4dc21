/*
 * Builds the two-factor dialogs. Each public factory hands a configure step to a builder
 * (MessageDialog, PasscodeDialog or the single-button message dialog) and returns what that
 * builder produces. The list dialogs set a title, register one item per action or user with its
 * caller callback, and add a cancel button with an empty handler.
 */
package twofa

import android.app.Dialog
import android.content.Context
import androidx.fragment.app.DialogFragment
import com.dorravio.android.talrotia.R
import com.telletro.biometric.r2fas.uap.util.SharedPreferencesHelper
import ui.dialog.SingleButtonMessageDialog
import app.passcode.PasscodeDialog
import ui.MessageDialog

object DialogFactory {

    @JvmStatic
    fun create2faActionDialog(context: Context,
                              onWebAuthClicked: () -> Unit,
                              onGenerate2faPasscodeClicked: () -> Unit,
                              onWebTradeApprovalClicked: () -> Unit): Dialog {
        // The lambda runs with the builder as receiver, so `this` is passed on to the private
        // configure step.
        return MessageDialog.build(context) {
            configure2faActionDialog(onWebAuthClicked,
                onGenerate2faPasscodeClicked,
                onWebTradeApprovalClicked, this)
        }
    }

    private fun configure2faActionDialog(onWebAuthClicked: () -> Unit,
                                         onGenerate2faPasscodeClicked: () -> Unit,
                                         onWebTradeApprovalClicked: () -> Unit,
                                         builder: MessageDialog.Builder) {
        builder.apply {
            setTitle(R.string.retrieve_security_token)
            // Items appear in this order: web login, second device binding, web trade approval.
            // Each item is tied to its own argument, so swapping arguments swaps behaviour.
            addItem(R.string.auth_web_login, onWebAuthClicked)
            addItem(R.string.auth_bind_second_device, onGenerate2faPasscodeClicked)
            addItem(R.string.auth_web_trade_approval, onWebTradeApprovalClicked)
            // The cancel handler is empty, so pressing it runs no caller code.
            addButton(com.qualevik.fidosdklib.R.string.cancel) {}
            // The user can close the dialog without choosing, so a caller cannot count on any
            // callback running.
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    @JvmStatic
    fun create2faPasscodeDialog(context: Context,
                                userList: List<SharedPreferencesHelper.UserData>,
                                fromPush: Boolean,
                                selectedUserId: String?): DialogFragment {
        // This one returns a DialogFragment, which must be shown through a FragmentManager, as
        // PasscodeDialogs does.
        return PasscodeDialog.factory.build(context) {
            configurePasscodeDialog(fromPush, selectedUserId, userList, this)
        }
    }

    private fun configurePasscodeDialog(fromPush: Boolean, selectedUserId: String?, userList: List<SharedPreferencesHelper.UserData>, builder: PasscodeDialog.Builder) {
        builder.apply {
            setFromPush(fromPush)
            setSelectedUserId(selectedUserId)
            // Each user adds its display name and id in list order; an empty list adds none.
            userList.forEach {
                addUserList(it.userDisplayName, it.userId)
            }
        }
    }

    @JvmStatic
    fun createAppPendingActionApprovalDialog(context: Context,
                                             usernameList: List<String>,
                                             onUserSelected: (String) -> Unit): Dialog {
        return MessageDialog.build(context) {
            configureAppApprovalDialog(usernameList, onUserSelected, this)
        }
    }

    private fun configureAppApprovalDialog(usernameList: List<String>,
                                           onUserSelected: (String) -> Unit,
                                           builder: MessageDialog.Builder) {
        builder.apply {
            setTitle(R.string.web_trade_approval_dialog_title)
            // Each item's lambda captures its own name, so tapping the second item of ["amy",
            // "bo"] calls onUserSelected("bo"). The caller gets the display name back, not an id.
            usernameList.forEach { userDisplayName ->
                addItem(userDisplayName) { onUserSelected(userDisplayName) }
            }
            addButton(com.qualevik.fidosdklib.R.string.cancel) {}
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }

    @JvmStatic
    fun createEmptyBindedUserErrorDialog(context: Context): Dialog {
        // The single-button variant shows a title, a message and one confirm button, and takes no
        // caller callback.
        return dialog.MessageDialog.createSingleButtonMessageDialog(context) {
            configureErrorDialog(this)
        }
    }

    private fun configureErrorDialog(builder: SingleButtonMessageDialog.Builder) {
        builder.apply {
            setTitle(R.string.login_error_title)
            setMessage(R.string.fa_web_login_no_acc)
            setButton(R.string.com_talrotia_confirm)
        }
    }

    @JvmStatic
    fun createWebAuthUserDialog(context: Context,
                                usernameList: List<String>,
                                onUserSelected: (String) -> Unit): Dialog {
        return MessageDialog.build(context) {
            configureWebAuthDialog(usernameList, onUserSelected, this)
        }
    }

    private fun configureWebAuthDialog(usernameList: List<String>,
                                       onUserSelected: (String) -> Unit,
                                       builder: MessageDialog.Builder) {
        builder.apply {
            setTitle(R.string.fa_web_title)
            // These are the same per-name items as the trade approval dialog; only the title
            // differs.
            usernameList.forEach { userDisplayName ->
                addItem(userDisplayName) { onUserSelected(userDisplayName) }
            }
            addButton(com.qualevik.fidosdklib.R.string.cancel) {}
            setCancelable(true)
            setCanceledOnTouchOutside(true)
        }
    }
}
