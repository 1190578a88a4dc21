/*
 * Fetches the account status from the server, keeps the parsed result in
 * currentAccountStatusObject and drives the banner-related UI. A request's success callback parses
 * the JSON, stores the object, and runs the caller's action only when a banner message is present;
 * displayAccountStatusRelatedDialog uses that action to post a one-second delayed refresh of the
 * trade screen. The notice dialogs are built as single- or twin-button variants, and their inquiry
 * button hands the url to openLink, which opens it either in an external viewer or in
 * BSWebDetailActivity.
 */
package app.account

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.view.View
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.account.AccountStatusObject
import app.sort.TradeMainFragment
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebDetailActivity
import com.android.volley.VolleyError
import portfolio.PortfolioFragment
import ui.dialog.BaseMessageDialog
import ui.dialog.SingleButtonMessageDialog
import ui.dialog.TwinButtonMessageDialog
import logging.Logger
import json.MoshiHolder

object AccountStatusManager {
    @JvmStatic
    var isNeedToShowAccountStatusDialog: Boolean = false

    /** Last account status parsed from the server response. */
    @JvmStatic
    var currentAccountStatusObject: AccountStatusObject? = null
        private set

    /**
     * Bound to the main looper, so the delayed popup always runs on the UI thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    /**
     * Requests the account status and, when it has a banner message, tries to show it about a second later.
     */
    @JvmStatic
    fun displayAccountStatusRelatedDialog(activity: Activity) {
        // The lambda runs only after a successful parse with a non-empty bannerMsg; request errors
        // never reach it.
        requestAccountStatus(activity) { scheduleAccountStatusPopup(activity) }
    }

    @JvmStatic
    fun createNoticeBarDialog(context: Context, data: AccountStatusObject) : BaseMessageDialog {
        return createNoticeBarDialog(context, data.popupHeader, data.popupMsg, data.url, data.isDisableKnownButton)
    }

    /**
     * Uses a second "inquiry" button only when a url is given and the known button is not disabled.
     */
    @JvmStatic
    fun createNoticeBarDialog(context: Context,
                              title: String?,
                              message: String,
                              url: String?,
                              disableKnownButton: Boolean): BaseMessageDialog {
        // Example: a non-empty url with disableKnownButton false gives the twin dialog (inquiry on
        // the left, got it on the right). A null or empty url, or disableKnownButton true, gives
        // the single-button dialog.
        return if (disableKnownButton || url.isNullOrEmpty()) {
            BaseMessageDialog.createSingleButtonMessageDialog(context) {
                buildSingleButtonMessageDialog(title, message, url, this)
            }
        } else {
            BaseMessageDialog.createTwinButtonMessageDialog(context) {
                buildTwinButtonMessageDialog(title, message, url, this)
            }
        }
    }

    private fun buildSingleButtonMessageDialog(title: String?,
                                               message: String,
                                               url: String?,
                                               builder: SingleButtonMessageDialog.Builder) {
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setWidthPercent(0.8f)
        builder.setMessage(message)
        // With disableKnownButton true and a url, the single button reads inquiry and opens the
        // link. Without a url it reads got it, and the click reaches openLink, which returns at
        // once.
        builder.setButton(
            if (url.isNullOrEmpty()) { R.string.got_it } else { R.string.inquiry }) { button ->
                onSingleButtonClick(url, button)
            }
    }

    /**
     * Utility for [buildSingleButtonMessageDialog]
     */
    private fun onSingleButtonClick(url: String?, button: View) {
        openLink(url)
    }

    private fun buildTwinButtonMessageDialog(title: String?,
                                             message: String,
                                             url: String?,
                                             builder: TwinButtonMessageDialog.Builder) {
        if (!title.isNullOrEmpty()) {
            builder.setTitle(title)
        }
        builder.setWidthPercent(0.8f)
        builder.setMessage(message)
        builder.setButtonLeft(R.string.inquiry) { onTwinLeftButtonClick(url, it) }
        // No click action is passed here, so this button does not call openLink.
        builder.setButtonRight(R.string.got_it)
    }

    /**
     * Utility for [buildTwinButtonMessageDialog]
     */
    private fun onTwinLeftButtonClick(url: String?, button: View) {
        openLink(url)
    }

    private fun scheduleAccountStatusPopup(activity: Activity) {
        // The posted runnable does not hold the activity; it looks up the current main fragment
        // when it runs.
        if (activity.isFinishing) return
        mainHandler.postDelayed({ popupAccountStatusIfNeeded() }, 1000)
    }

    /**
     * Refreshes the trade screen's notice bar and lets its portfolio page pop up the status.
     */
    private fun popupAccountStatusIfNeeded() {
        val mainFragment = CommonUtils.mainFragment
        // If the main fragment is not a TradeMainFragment, nothing is done. The portfolio popup is
        // tried only when the child is a PortfolioFragment.
        val tradeMain = mainFragment as? TradeMainFragment
        if (tradeMain != null) {
            tradeMain.setNoticeBar()
            val childFragment = tradeMain.childFM as? PortfolioFragment
            childFragment?.tryToPopupAccountStatus()
        }
    }

    /**
     * Opens the url in an external viewer unless its "external" query parameter is set to something other than "true".
     */
    private fun openLink(url: String?) {
        if (url.isNullOrEmpty()) return

        // Uses whatever activity is current when the click happens, and gives up if there is none
        // or it is finishing.
        val activity = (AuxiliaryUtil.getCurActivity())?.takeUnless { it.isFinishing } ?: return

        val uri = Uri.parse(url)
        val externalQuery = uri.getQueryParameter("external")
        // Example: with no external parameter the link opens externally; "TRUE" also opens it
        // externally; "false" or any other value opens it in the in-app detail screen.
        val openExternal = externalQuery?.equals(other = "true", ignoreCase = true) ?: true

        try {
            if (openExternal) {
                activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
            } else {
                activity.startActivityForResult(Intent(activity, BSWebDetailActivity::class.java).apply {
                    putExtra("url", url)
                }, 8900)
            }
        } catch (e: Throwable) {
            Logger.w(e, "openLink failed to start activity")
        }
    }

    private fun parseAccountStatusResponse(action: () -> Unit, s: String) {
        Logger.i("requestAccountStatus $s")
        val moshi = MoshiHolder.moshi
        try {
            // A null MoshiHolder.moshi throws at the !! and is logged by the catch below. A JSON
            // null yields a null data.
            val data = moshi!!.adapter(AccountStatusObject::class.java).fromJson(s)

            // Stored before the banner check, so a response without a banner still replaces the
            // previous object, possibly with null.
            currentAccountStatusObject = data

            if (!data?.bannerMsg.isNullOrEmpty()) {
                // An exception thrown by the action is caught by the same block and logged as a
                // parse failure.
                action.invoke()
            }
        } catch (t: Throwable) {
            Logger.w(t, "requestAccountStatus parse failed")
        }
    }

    private fun onAccountStatusRequestError(e: VolleyError) {
        // Only logged: the callback is not run and currentAccountStatusObject keeps its previous
        // value.
        Logger.w(e, "requestAccountStatus request failed")
    }

    @JvmStatic
    fun requestAccountStatus(context: Context, callback: () -> Unit) {
        BSWebAPI.requestQueryAccountStatusAPI(context,
            { s -> parseAccountStatusResponse(callback, s) },
            { e -> onAccountStatusRequestError(e) },
            BSWebAPI.getPostTokenParamsToBSServer()
        )
    }
}
