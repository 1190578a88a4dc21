/*
 * Shows a one-button logout notice when the network monitor reports that Internet capability is
 * gone. init builds a NetworkMonitor whose disconnect callback is posted to the main looper, so
 * the dialog is always built on the UI thread. registerNetworkCallback and
 * unregisterNetworkCallback just forward to that monitor and do nothing before init. The dialog
 * and its activity are held weakly, so a finished activity's dialog is not kept alive and counts
 * as not showing.
 */
package network

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import com.dorravio.android.talrotia.R
import com.talrotia.library.external.utils.AuxiliaryUtil
import ui.dialog.BaseMessageDialog
import app.core.AppFacade
import java.lang.ref.WeakReference

/*
 * Shows a logout notice dialog when the active network loses Internet capability while logged in.
 */
object NetworkDisconnectManager {

    private var networkMonitor: NetworkMonitor? = null
    private var disconnectedDialog: WeakReference<BaseMessageDialog>? = null
    private var disconnectedDialogActivity: WeakReference<Activity>? = null
    private val mainHandler = Handler(Looper.getMainLooper())

    @JvmStatic
    fun isShowingNetworkDisconnectedDialog(): Boolean {
        // The dialog counts as showing only while its owning activity is alive as well. If either
        // weak reference is cleared, this returns false and a new dialog may be shown.
        val owner = disconnectedDialogActivity?.get()
        return owner != null && !owner.isFinishing && !owner.isDestroyed &&
            disconnectedDialog?.get()?.isShowing == true
    }

    private fun displayNetworkDisconnectedDialog() {
        // Returning early when logged out or when a dialog is already up stops repeated capability
        // callbacks from stacking dialogs.
        if (!AppFacade.isLoginOn() || isShowingNetworkDisconnectedDialog()) {
            return
        }

        // With no live foreground activity, no dialog is shown and nothing retries it later.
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
            disconnectedDialog = WeakReference(it)
            disconnectedDialogActivity = WeakReference(activity)
        }
    }

    fun init(context: Context) {
        networkMonitor = NetworkMonitor(context) {
            // The monitor's callback can arrive off the main thread, so the dialog work is posted
            // to the main-looper handler.
            mainHandler.post { displayNetworkDisconnectedDialog() }
        }
    }

    fun registerNetworkCallback() {
        networkMonitor?.registerNetworkCallback()
    }

    fun unregisterNetworkCallback() {
        networkMonitor?.unregisterNetworkCallback()
    }
}
