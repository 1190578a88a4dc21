/*
 * Wraps a LoginView in a full-width dialog, forwards most calls to it, and owns a popup of saved
 * usernames. Each call to setSavedUsernameList rebuilds that popup, and the popup's delete, select
 * and dismiss callbacks are routed back into the view on the main dispatcher. show and dismiss
 * first inspect the wrapped base context and return early when there is none, so the window is
 * never touched without it. When that base context is an Activity, they skip the call if it is
 * finishing or destroyed, and any exception they raise is discarded.
 */
package app.login2

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.ContextWrapper
import android.view.WindowManager
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.domain_switching.UserConnectionPreference
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

class LoginDialog(context: Context) : Dialog(context, R.style.LoginOrLogoutDialog) {

    /**
     * Property initializers run in declaration order, so the view already exists and is set as
     * content when init calls refreshWindowAttr.
     */
    private val loginView: LoginView = LoginView(context).also { setContentView(it) }

    init {
        refreshWindowAttr()
    }

    /**
     * This is set only when a non-empty username list is loaded, and it is replaced on every
     * setSavedUsernameList call.
     */
    private var dropdown: ItemPopupWindow? = null

    private fun dismissDropdown() {
        dropdown?.run {
            // The reference is cleared only when the popup was showing, so a hidden popup stays
            // assigned and the dropdown button can open it again.
            if (isShowing) {
                dismiss()
                dropdown = null
            }
        }
    }

    suspend fun clearPassword() = loginView.clearPassword()

    suspend fun disableViews() = loginView.disableViews()

    override fun dismiss() {
        dismissDropdown()
        if (isShowing) {
            // A context that is not a ContextWrapper, or one with a null base context, returns
            // here without dismissing.
            val activity = (context as? ContextWrapper)?.baseContext ?: return
            // Any exception from the window dismissal is swallowed.
            runCatching {
                if (activity is Activity) {
                    if (!activity.isFinishing && !activity.isDestroyed)
                        super.dismiss()
                } else {
                    super.dismiss()
                }
            }
        }
    }

    suspend fun enableViews(countdown: Int) = loginView.enableViews(countdown)

    fun getLoginInfo(callback: (String, String, Boolean) -> Unit) = loginView.getLoginInfo(callback)

    suspend fun initUsername(savedUsername: String?, isPartnerLogin: Boolean) =
        loginView.initUsername(savedUsername, isPartnerLogin)

    /**
     * The width fills the screen and the height equals the display height, so a 2400-pixel-tall
     * display gives a 2400-pixel dialog. Any failure is only printed.
     */
    fun refreshWindowAttr() {
        runCatching {
            window?.run {
                val params = attributes
                params.width = WindowManager.LayoutParams.MATCH_PARENT
                params.height = context.resources.displayMetrics.heightPixels
                attributes = params
            }
        }.onFailure { it.printStackTrace() }
    }

    suspend fun setEnableBiometricLogin(enabled: Boolean) = loginView.setEnableBiometricLogin(enabled)

    fun setLoginViewActionListener(actionListener: LoginView.LoginActionListener) = loginView.setActionListener(actionListener)

    suspend fun setSavedUsernameList(savedUsernameList: Set<String>, onDelete: (String) -> Unit) {
        withContext(Dispatchers.Main) {
            // Dismiss the (stale) dropdown first in case the list changes
            dismissDropdown()
            // Setup and show/hide the dropdown button
            loginView.setShowUsernameListDropdown(savedUsernameList.isNotEmpty()) { anchor ->
                withContext(Dispatchers.Main) {
                    // The button is marked open before the popup is shown at the anchor, and the
                    // popup's dismiss listener resets it to closed.
                    loginView.setDropdownButtonState(true)
                    dropdown?.show(anchor)
                }
            }
            // Build and load the new dropdown (if necessary)
            if (savedUsernameList.isNotEmpty()) {
                // This is a mutable local copy, so deletions can be applied here and pushed back
                // to the popup through setData.
                val data = mutableListOf<DataWrapper>()
                savedUsernameList.forEach { data.add(DataWrapper(it)) }
                dropdown = ItemPopupWindow(
                    context,
                    object : ItemPopupWindow.ItemAdapter.ItemActionListener {
                        override fun onItemDeleteClicked(item: DataWrapper) {
                            CoroutineScope(Dispatchers.Main).launch {
                                onDelete.invoke(item.value)
                                // Every entry with the deleted value is removed, although a Set
                                // supplies each value only once.
                                data.removeAll { wrapper -> wrapper.value == item.value }
                                if (data.isNotEmpty()) {
                                    dropdown?.setData(data)
                                } else {
                                    // After the last name is deleted, the popup closes and the
                                    // dropdown button is both reset and hidden.
                                    dismissDropdown()
                                    loginView.setDropdownButtonState(false)
                                    loginView.setShowUsernameListDropdown(false, null)
                                }
                            }
                        }

                        override fun onItemSelected(item: DataWrapper) {
                            CoroutineScope(Dispatchers.Main).launch {
                                loginView.setUsername(item.value)
                            }
                        }
                    }
                )
                dropdown?.setData(data)
                // Any way the popup closes, including a tap outside it, returns the button to its
                // closed state.
                dropdown?.setOnDismissListener {
                    CoroutineScope(Dispatchers.Main).launch {
                        loginView.setDropdownButtonState(false)
                    }
                }
            }
        }
    }

    suspend fun setUserConnectionPreference(preference: UserConnectionPreference) =
        loginView.setUserConnectionPreference(preference)

    suspend fun setUsername(username: String?) = loginView.setUsername(username)

    suspend fun setVersion(version: String?) = loginView.setVersion(version)

    override fun show() {
        if (!isShowing) {
            // This uses the same base-context and activity-state checks as dismiss.
            val activity = (context as? ContextWrapper)?.baseContext ?: return
            runCatching {
                if (activity is Activity) {
                    if (!activity.isFinishing && !activity.isDestroyed)
                        super.show()
                } else {
                    super.show()
                }
            }
        }
    }
}
