/*
 * Shows a slow-network snackbar when the countdown expires, anchored to the showing dialog's
 * window if there is one, else to the main fragment's view; failures are ignored.
 */
package com.dorravio.android.talrotia

import app.request.util.APIUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil

class SlowNetworkCallback : APIUtil.SnackBarEnqueueActionListener {

    override fun onCountDownTimeout() {
        val dialog = CommonUtils.dialog
        // The dialog anchor is used only when it is showing and has a window, since its decor view
        // hosts the snackbar.
        if (dialog != null && dialog.isShowing && dialog.window != null) {
            CommonUtils.setSnackbar(dialog.window!!.decorView, AuxiliaryUtil.getString(R.string.com_talrotia_slow_network))
        } else {
            val mainFragment = CommonUtils.mainFragment
            // isAdded keeps the snackbar off a fragment that is not attached.
            if (mainFragment != null && mainFragment.isAdded) {
                CommonUtils.setSnackbar(CommonUtils.mainFragment?.view, AuxiliaryUtil.getString(R.string.com_talrotia_slow_network))
            }
        }
    }

    override fun onFailed(t: Throwable) {
        // No associated logic to trigger on event
    }
}
