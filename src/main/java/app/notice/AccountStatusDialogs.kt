/*
 * Fetches the account status from the server, keeps the parsed result in process-wide state and
 * turns it into notice dialogs. requestAccountStatus stores the parsed response and calls its
 * callback only when the banner message is non-empty. displayAccountStatusRelatedDialog uses that
 * callback to schedule a refresh of the trade screen's notice bar and portfolio popup. The dialog
 * builders pick one or two buttons from the URL and flag, and route the inquiry button through
 * openUrl.
 */
@file:OptIn(ExperimentalStdlibApi::class)

package app.notice

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import json.MoshiHolder
import app.sort.TradeMainFragment
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.account.AccountStatusObject
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebDetailActivity
import logging.AppLogger
import portfolio.PortfolioFragment
import ui.dialog.BaseMessageDialog
import ui.dialog.SingleButtonMessageDialog
import ui.dialog.TwinButtonMessageDialog

object AccountStatusDialogs {
    /**
     * Only stored and read through the accessors below; no code in this object sets it on its own.
     */
    private var needToShowAccountStatusDialog = false
    /**
     * Replaced by each parse that completes, and becomes null if the parser returns null; a failed
     * request or a thrown parse error leaves the previous value.
     */
    private var accountStatus: AccountStatusObject? = null

    @JvmStatic
    val currentAccountStatusObject: AccountStatusObject?
        get() = accountStatus

    @JvmStatic
    fun isNeedToShowAccountStatusDialog() = needToShowAccountStatusDialog

    @JvmStatic
    fun setNeedToShowAccountStatusDialog(isNeedToShowAccountStatusDialog: Boolean) {
        needToShowAccountStatusDialog = isNeedToShowAccountStatusDialog
    }

    @JvmStatic
    fun createNoticeBarDialog(context: Context, data: AccountStatusObject) = createNoticeBarDialog(
            context, data.getPopupHeader(), data.getPopupMsg(), data.getUrl(), data.isDisableKnownButton()
    )

    @JvmStatic
    fun createNoticeBarDialog(
            context: Context,
            title: String?,
            message: String,
            url: String?,
            disableKnownButton: Boolean
    ): BaseMessageDialog = if (disableKnownButton || url.isNullOrEmpty()) {
        BaseMessageDialog.factory.createSingleButtonMessageDialog(context) {
            configureSingleButtonDialog(title, message, url, this)
        }
    } else {
        BaseMessageDialog.factory.createTwinButtonMessageDialog(context) {
            configureTwinButtonDialog(title, message, url, this)
        }
    }

    @JvmStatic
    fun displayAccountStatusRelatedDialog(activity: Activity) = requestAccountStatus(activity) {
        showNoticeBarAfterDelay(activity)
    }

    private fun configureSingleButtonDialog(
            title: String?,
            message: String,
            url: String?,
            builder: SingleButtonMessageDialog.Builder
    ) = builder.apply {
        title?.takeIf(String::isNotEmpty)?.let(builder::setTitle)
        setWidthPercent(.8f)
        setMessage(message)
        // With no URL the only button reads got_it, and its openUrl call returns at once.
        setButton(if (url.isNullOrEmpty()) R.string.got_it else R.string.inquiry) {
            openUrl(url)
        }
    }

    private fun configureTwinButtonDialog(
            title: String?,
            message: String,
            url: String?,
            builder: TwinButtonMessageDialog.Builder
    ) = builder.apply {
        title?.takeIf(String::isNotEmpty)?.let(builder::setTitle)
        setWidthPercent(.8f)
        setMessage(message)
        setButtonLeft(R.string.inquiry) {
            openUrl(url)
        }
        // No click action is given, so this button carries no action of its own.
        setButtonRight(R.string.got_it)
    }

    /**
     * Bound to the main looper, so the refresh runs on the UI thread even if the request callback
     * arrives on another thread.
     */
    private val mainHandler = Handler(Looper.getMainLooper())

    private fun showNoticeBarAfterDelay(activity: Activity) {
        // The finishing check happens only at posting time; the runnable still runs a second later
        // even if the activity finishes in between.
        if (!activity.isFinishing) mainHandler.postDelayed(AccountStatusDialogs::refreshNoticeBar, 1000L)
    }

    private fun refreshNoticeBar() {
        (CommonUtils.mainFragment as? TradeMainFragment)?.apply {
            setNoticeBar()
            (childFM as? PortfolioFragment)?.tryToPopupAccountStatus()
        }
    }

    private fun openUrl(url: String?) {
        if (url.isNullOrEmpty()) return
        // Uses the current foreground activity rather than the one that built the dialog.
        val activity = AuxiliaryUtil.getCurActivity()?.takeUnless(Activity::isFinishing) ?: return
        val parsedUrl = Uri.parse(url)
        // Links open in an external app unless the URL carries external=false.
        val openExternally = parsedUrl.getQueryParameter("external")
                ?.let { "true".equals(it, true) } ?: true
        // Failures to start either activity, such as no app able to handle the URL, are logged.
        runCatching {
            // When the external parameter is present, only the value true (any case) opens
            // externally. So external=yes loads BSWebDetailActivity, and only an absent parameter
            // defaults to the external viewer.
            if (openExternally) activity.startActivity(Intent(Intent.ACTION_VIEW, parsedUrl))
            else activity.startActivityForResult(
                    Intent(activity, BSWebDetailActivity::class.java).apply {
                        // The raw string is passed, including any external parameter.
                        putExtra("url", url)
                    },
                    8900
            )
        }.onFailure { e -> AppLogger.w(e, "openUrl failed to start activity") }
    }

    @JvmStatic
    fun requestAccountStatus(context: Context, callback: () -> Unit) {
        BSWebAPI.requestQueryAccountStatusAPI(
                context,
                { response ->
                    AppLogger.i("requestAccountStatus $response")
                    val moshi = MoshiHolder.moshi
                    runCatching {
                        // A null Moshi holder or malformed JSON throws here. The error is caught
                        // and logged, so the callback is skipped.
                        accountStatus = moshi!!.adapter(AccountStatusObject::class.java).fromJson(response)
                        // A null result or an empty banner message skips the callback, though
                        // accountStatus has already been updated.
                        accountStatus?.getBannerMsg()
                                ?.takeIf(String::isNotEmpty)
                                ?.apply { callback.invoke() }
                    }.onFailure { e -> AppLogger.w(e, "requestAccountStatus parse failed") }
                },
                { e ->
                    AppLogger.w(e, "requestAccountStatus request failed")
                },
                BSWebAPI.getPostTokenParamsToBSServer()
        )
    }
}
