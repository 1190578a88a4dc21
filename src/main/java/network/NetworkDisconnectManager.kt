package network

import android.content.Context
import com.dorravio.android.talrotia.R
import com.talrotia.library.external.utils.AuxiliaryUtil
import ui.dialog.BaseMessageDialog
import app.core.AppFacade

/*
 * Shows a logout notice dialog when the active network loses Internet capability while logged in.
 */
object NetworkDisconnectManager {

    private var networkMonitor: NetworkMonitor? = null
    private var disconnectedDialog: BaseMessageDialog? = null

    @JvmStatic
    fun isShowingNetworkDisconnectedDialog(): Boolean {
        return disconnectedDialog?.isShowing == true
    }

    private fun displayNetworkDisconnectedDialog() {
        // This shows the dialog only while logged in and allows at most one at a time, so repeated
        // capability changes do not stack dialogs.
        if (!AppFacade.isLoginOn() || isShowingNetworkDisconnectedDialog()) {
            return
        }

        // Without a live activity, the notice is dropped, not queued.
        val activity = AuxiliaryUtil.getCurActivity()?.takeIf {
            !it.isFinishing && !it.isDestroyed
        } ?: return
        BaseMessageDialog.factory.createSingleButtonMessageDialog(activity) {
            with(this) {
                setMessage(R.string.com_talrotia_network_fail_logout)
                setWidthPercent(0.7f)
                setButton(R.string.com_talrotia_confirm)
            }
        }.also {
            it.show()
            disconnectedDialog = it
        }
    }

    /**
     * This must run before registerNetworkCallback, which otherwise does nothing.
     */
    fun init(context: Context) {
        networkMonitor = NetworkMonitor(context) {
            displayNetworkDisconnectedDialog()
        }
    }

    fun registerNetworkCallback() {
        networkMonitor?.registerNetworkCallback()
    }

    fun unregisterNetworkCallback() {
        networkMonitor?.unregisterNetworkCallback()
    }
}
