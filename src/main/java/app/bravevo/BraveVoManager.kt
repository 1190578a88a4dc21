/*
 * Requests a BraveVo through BSAdAPI and, on success, builds a BraveVoDialog that is handed to the
 * caller to show. handleBraveVo requests only when no login is on, braveVoEnabled is still set and
 * no bound securities users exist. Every path sets isBraveVoHandled before onDismiss: the skipped
 * check, the failed request, a login found when the response arrives, or the dialog's dismiss
 * listener.
 */
package app.bravevo

import android.content.Context
import android.content.DialogInterface
import app.core.AppFacade
import com.dorravio.android.talrotia.components.ads.BSAdAPI
import com.android.volley.VolleyError
import app.qualevik.BindedSecuritiesHelper
import logging.Logger

/**
 * Every outcome ends by setting isBraveVoHandled and then calling onDismiss.
 */
object BraveVoManager {

    @JvmStatic
    var isBraveVoHandled = false
    /**
     * Private and only ever cleared here, so at most one request is made while this object lives.
     */
    private var braveVoEnabled = true

    private fun onAdRequestFailed(onDismiss: () -> Unit, error: VolleyError) {
        Logger.w(error, "requestBraveVo failed")
        isBraveVoHandled = true
        onDismiss.invoke()
    }

    private fun shouldShowAd(context: Context): Boolean {
        return !AppFacade.isLoginOn() && braveVoEnabled && BindedSecuritiesHelper.getBindedSecuritiesUsers(context).isEmpty()
    }

    @JvmStatic
    fun handleBraveVo(
        context: Context,
        countDownSeconds: Int,
        onCreateBraveVo: (BraveVoDialog) -> Unit,
        onDismiss: () -> Unit
    ) {
        if (shouldShowAd(context)) {
            // Cleared before the async request, so a repeat call while it is still pending skips
            // the request.
            braveVoEnabled = false
            BSAdAPI.requestBsBraveVo(
                { showBraveVo(countDownSeconds, context, onCreateBraveVo, onDismiss, it) },
                { onAdRequestFailed(onDismiss, it) }
            )
        } else {
            isBraveVoHandled = true
            onDismiss()
        }
    }

    private fun showBraveVo(
        countDownSeconds: Int,
        context: Context,
        onCreateBraveVo: (BraveVoDialog) -> Unit,
        onDismiss: () -> Unit,
        response: String
    ) {
        // Login is rechecked because it may have changed while the request was pending.
        if (!AppFacade.isLoginOn()) {
            // -999 means the dialog's default count-down is used
            val dialog = if (countDownSeconds != -999) {
                BraveVoDialog(context, countDownSeconds)
            } else {
                BraveVoDialog(context)
            }
            dialog.apply {
                setOnDismissListener { onDialogDismiss(onDismiss, it) }
                // This only builds the dialog. Showing it is left to onCreateBraveVo.
                onCreateBraveVo(this)
            }
        } else {
            isBraveVoHandled = true
            onDismiss()
        }
    }

    private fun onDialogDismiss(onDismiss: () -> Unit, dialog: DialogInterface) {
        isBraveVoHandled = true
        onDismiss.invoke()
    }
}
