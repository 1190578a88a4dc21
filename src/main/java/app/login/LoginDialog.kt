/*
 * Shows a full-screen login dialog that wraps a LoginView and forwards most of its calls to that
 * view. It also builds a popup of saved usernames and keeps it in step with the view's dropdown
 * button. The popup and its item handler share one mutable list, so deleting a name updates both.
 * show and dismiss act only when the dialog's base context is present and, if that context is an
 * Activity, only while it is not finishing or destroyed.
 */
package app.login

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.ViewGroup
import androidx.core.graphics.Insets
import app.login2.ItemPopupWindow
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import com.dorravio.android.talrotia.util.setInsetForView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginDialog(context: Context) : Dialog(context, R.style.LoginOrLogoutDialog) {
    private val loginView = LoginView(context)
    /**
     * Holds the popup for the current username list; it stays null when the latest list was empty.
     */
    private var dropdownPopup: ItemPopupWindow? = null

    init {
        setContentView(loginView)
        // Applies the reported insets as margins so the login content avoids system bars.
        loginView.setInsetForView { it: Insets ->
            this.apply {
                leftMargin = it.left
                topMargin = it.top
                rightMargin = it.right
                bottomMargin = it.bottom
            }
        }

        // Runs after setContentView so the window's size is set to fill the screen before the
        // dialog is first shown.
        refreshWindowAttr()
    }

    fun setLoginViewActionListener(actionListener: LoginView.ActionListener) {
        loginView.actionListener = actionListener
    }

    private fun dismissDropdown() {
        // The reference is cleared only when the popup was showing, so a built but hidden popup is
        // kept for the next dropdown click.
        if (dropdownPopup?.isShowing == true) {
            dropdownPopup?.dismiss()
            dropdownPopup = null
        }
    }

    override fun dismiss() {
        dismissDropdown()
        if (isShowing) {
            // If the context is not a ContextWrapper, or its base context is null, nothing happens
            // and the dialog stays shown.
            val hostContext = (context as? ContextWrapper)?.baseContext
            if(hostContext != null) {
                // Any exception thrown by super.dismiss is swallowed.
                runCatching {
                    if (hostContext is Activity) {
                        if (!hostContext.isFinishing && !hostContext.isDestroyed)
                            super.dismiss()
                    } else
                        super.dismiss()
                }
            }
        }
    }

    override fun show() {
        if (!isShowing) {
            // Uses the same guard as dismiss, so with no usable host context the dialog is never
            // shown.
            val hostContext = (context as? ContextWrapper)?.baseContext
            if(hostContext != null) {
                runCatching {
                    if (hostContext is Activity) {
                        if (!hostContext.isFinishing && !hostContext.isDestroyed)
                            super.show()
                    } else
                        super.show()
                }
            }
        }
    }

    /**
     * Stretches the dialog window to fill the screen; failures are only printed.
     */
    fun refreshWindowAttr() {
        runCatching {
            window?.let { window ->
                window.attributes.apply {
                    width = ViewGroup.LayoutParams.MATCH_PARENT
                    height = ViewGroup.LayoutParams.MATCH_PARENT
                }.also {
                    // Assigns the edited attributes back to the window so the new width and height
                    // take effect.
                    window.attributes = it
                }
            }
        }.onFailure {
            it.printStackTrace()
        }
    }

    fun getLoginInfo(callback: (username: String, password: String, remember: Boolean) -> Unit) {
        loginView.getLoginInfo(callback)
    }

    suspend fun setVersion(version:String){
        loginView.setVersion(version)
    }

    suspend fun enableViews(focusField: Int) {
        loginView.enableViews(focusField)
    }

    suspend fun disableViews() {
        loginView.disableViews()
    }

    suspend fun clearPassword() {
        loginView.clearPassword()
    }

    suspend fun initUsername(username: String?, rememberUsername: Boolean) {
        loginView.initUsername(username, rememberUsername)
    }

    suspend fun setUsername(username: String) {
        loginView.setUsername(username)
    }

    suspend fun setEnableBiometricLogin(isEnabled: Boolean) {
        loginView.setEnableBiometricLogin(isEnabled)
    }
    suspend fun setEnablePasskeyLogin(isEnabled: Boolean) {
        loginView.setEnablePasskeyLogin(isEnabled)
    }

    suspend fun setSavedUsernameList(usernameList: Set<String>, itemDeletedListener: (String) -> Unit) {
        withContext(Dispatchers.Main) {
            // Closes any open popup before a new one replaces it.
            dismissDropdown()

            // The dropdown button is enabled only for a non-empty list, and a click shows
            // whichever popup is stored when the click happens.
            loginView.setShowUsernameListDropdown(usernameList.isNotEmpty()) { anchor ->
                withContext(Dispatchers.Main) {
                    loginView.setDropdownButtonState(expanded = true)
                    dropdownPopup?.show(anchor)
                }
            }

            if (usernameList.isNotEmpty()) {

                // This same mutable list goes to both the handler and setData, so removals made by
                // the handler change the data the popup shows.
                val dropdownItems = usernameList.map { ItemPopupWindow.DataWrapper(it) }.toMutableList()
                dropdownPopup = ItemPopupWindow(
                    context,
                    UsernameItemHandler(onItemDeleted = itemDeletedListener, items = dropdownItems)
                ).apply {
                    setData(dropdownItems)
                    // Resets the button to its collapsed state however the popup is closed.
                    setOnDismissListener {
                        CoroutineScope(Dispatchers.Main).launch {
                            loginView.setDropdownButtonState(expanded = false)
                        }
                    }
                }
            }
        }
    }

    private inner class UsernameItemHandler(
        private val onItemDeleted: (String) -> Unit,
        private val items: MutableList<ItemPopupWindow.DataWrapper>
    ) : ItemPopupWindow.ItemAdapter.ItemActionListener {

        override fun onItemDeleteClicked(item: ItemPopupWindow.DataWrapper) {
            CoroutineScope(Dispatchers.Main).launch {
                onItemDeleted(item.value)
                // Because the names came from a Set, at most one entry matches. For example, with
                // a and b, deleting a leaves b and refreshes the popup; deleting b then empties
                // the list.
                items.removeAll { it.value == item.value }

                // An empty list closes the popup and hides the dropdown control.
                if (items.isEmpty()) {
                    dismissDropdown()
                    loginView.setDropdownButtonState(expanded = false)
                    loginView.setShowUsernameListDropdown(false, null)
                } else {
                    dropdownPopup?.setData(items)
                }
            }
        }

        override fun onItemSelected(item: ItemPopupWindow.DataWrapper) {
            CoroutineScope(Dispatchers.Main).launch {
                loginView.setUsername(item.value)
            }
        }
    }

    suspend fun setUserConnectionPreference(userConnectionPreference: UserConnectionPreference) {
        loginView.setUserConnectionPreference(userConnectionPreference)
    }

}
