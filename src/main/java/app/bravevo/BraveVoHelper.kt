/*
 * Decides whether to fetch and show the BraveVo dialog, and reports through onDismiss once the
 * attempt is over. handleBraveVo checks login state, a one-shot flag and the bound securities
 * users, then requests the link from BSAdAPI. A successful response builds the dialog and hands it
 * to onCreateBraveVo, whose dismiss listener sets isBraveVoHandled and calls onDismiss.
 * showAdAllowed is never set back to true, so this object makes at most one request.
 */
package app.bravevo

import android.content.Context
import android.content.DialogInterface

import app.core.AppFacade
import app.qualevik.BindedSecuritiesHelper
import logging.AppLogger

import com.dorravio.android.talrotia.components.ads.BSAdAPI
import com.android.volley.VolleyError

object BraveVoHelper {

    private var showAdAllowed = true

    @JvmStatic
    var isBraveVoHandled = false

    @JvmStatic
    fun handleBraveVo(
        context: Context,
        countDownTime: Int,
        onCreateBraveVo: Function1<BraveVoDialog, Unit>,
        onDismiss: Function0<Unit>
    ) {
        if (shouldShowAd(context)) {
            // Cleared before the request returns, so a second call while it is pending takes the
            // else branch at once.
            showAdAllowed = false
            BSAdAPI.requestBsBraveVo(
                { link ->
                    showBraveVo(countDownTime, context, onCreateBraveVo, onDismiss, link)
                },
                { error ->
                    onRequestFailed(onDismiss, error)
                }
            )
        } else {
            // Every path ends with isBraveVoHandled = true followed by onDismiss. When a dialog is
            // created, this happens only once it is dismissed.
            isBraveVoHandled = true
            onDismiss.invoke()
        }
    }

    private fun shouldShowAd(context: Context): Boolean {
        // All three must hold: logged out, no earlier request, and an empty list of bound users.
        return !AppFacade.isLoginOn() && showAdAllowed && BindedSecuritiesHelper.getBindedSecuritiesUsers(context).isEmpty()
    }

    private fun showBraveVo(
        countDownTime: Int,
        context: Context,
        onCreateBraveVo: Function1<BraveVoDialog, Unit>,
        onDismiss: Function0<Unit>,
        link: String?
    ) {
        // Login state is read again when the response arrives; a user logged in by then gets
        // onDismiss with no dialog.
        if (!AppFacade.isLoginOn()) {
            BraveVoDialog(
                context,
                if (countDownTime != -999) {
                    countDownTime
                } else {
                    6
                }
            ).apply { // only while logged out; -999 falls back to a 6-second countdown
                setOnDismissListener { dialogInterface ->
                    onDialogDismissed(onDismiss, dialogInterface)
                }
                // This code never calls show(). onCreateBraveVo must show the dialog, or onDismiss
                // never runs.
                onCreateBraveVo.invoke(this)
            }
        } else {
            isBraveVoHandled = true
            onDismiss.invoke()
        }
    }

    private fun onDialogDismissed(
        onDismiss: Function0<Unit>,
        dialogInterface: DialogInterface
    ) {
        // dialogInterface is not read; only the dismiss event matters.
        isBraveVoHandled = true
        onDismiss.invoke()
    }

    private fun onRequestFailed(
        onDismiss: Function0<Unit>,
        error: VolleyError
    ) {
        AppLogger.w(error, "requestBraveVo failed")
        isBraveVoHandled = true
        onDismiss.invoke()
    }
}
