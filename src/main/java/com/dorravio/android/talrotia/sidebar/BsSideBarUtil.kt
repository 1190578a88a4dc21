/*
 * Holds the side bar settings fetched from the server and turns their action data into UI.
 * requestSideBarSettings fills a shared cached object, and both updateSideBarPlaygroundView and
 * handleDeeplink read that cache by display page. Each of them ends in handleAction. handleAction
 * either opens a landing URL in the in-app web page or an external browser, or shows one of three
 * message dialogs. Callers must let the settings request finish first; until then, lookups find no
 * content and do nothing or clear the view.
 */
package com.dorravio.android.talrotia.sidebar

import sidebar.dialog.BsSideBarContentBothButtonDialogActionData as BothButtonDialogActionData
import sidebar.dialog.BsSideBarContentCustomizeDialogActionData as CustomizeDialogActionData
import sidebar.dialog.BsSideBarContentDefaultDialogActionData as DefaultDialogActionData
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import app.network.ResultCallback
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil.ActionData
import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil.BsSideBarContentExLandingActionData as ExLandingActionData
import com.dorravio.android.talrotia.sidebar.BsSideBarContentUtil.BsSideBarContentInLandingActionData as InLandingActionData
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.request.login.enterprise.EnterpriseLoginAPIImpl
import com.dorravio.android.request.login.enterprise.model.BsSideBarDisplayPage
import com.dorravio.android.request.login.enterprise.model.BsSideBarObject
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebDetailActivity
import ui.dialog.BaseMessageDialog
import ui.dialog.SingleButtonMessageDialog
import ui.dialog.TwinButtonMessageDialog
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import app.session.UserDataStore
import timber.log.Timber

object BsSideBarUtil {

    /**
     * Cached settings, written only by the requestSideBarSettings callbacks; a failed request
     * resets it to null.
     */
    private var sideBarObject: BsSideBarObject? = null
    /**
     * Keyed by page code; an entry becomes true once an item on that page reports an exclusive
     * show, and the view gets a copy via toMap.
     */
    private val pageShownFlags: HashMap<String, Boolean> = HashMap()
    var deeplinkDisplayPage: String? = null
    /**
     * -1 means no specific item; getOrNull then yields null and the first item is used.
     */
    var deepLinkPageIndex: Int = -1

    /**
     * Maps the stored page string and falls back to QUOTE_STOCK_HK when mapping gives null;
     * returns quietly when no settings are cached or no page matches.
     */
    fun handleDeeplink(activity: Activity) {
        val displayPage = BsSideBarDisplayPage.map(deeplinkDisplayPage) ?: BsSideBarDisplayPage.QUOTE_STOCK_HK
        Timber.i("handleDeeplink displayPage: $displayPage | index: $deeplinkDisplayPage")

        val content = getSideBarObject()?.content ?: return
        val pageData = content.find { it.displayPage == displayPage } ?: return
        // Content is generated on IO, but the action is switched to Main because it starts
        // activities or shows dialogs.
        CoroutineScope(Dispatchers.IO).launch {
            BsSideBarContentUtil.generateContent(activity, pageData.displayItems) { items ->
                withContext(Dispatchers.Main) {
                    // Example: index 5 with 3 items picks the first item; an empty list does
                    // nothing.
                    val item = items.getOrNull(deepLinkPageIndex) ?: items.firstOrNull() ?: return@withContext
                    val actionData = item.actionData
                    Timber.w("handleDeeplink handleAction $actionData")
                    handleAction(activity, actionData)
                }
            }
        }
    }

    /**
     * Informational dialog whose only button is the confirm label, with no click action attached
     * here.
     */
    private fun buildInfoDialog(actionData: DefaultDialogActionData, builder: SingleButtonMessageDialog.Builder) {
        builder.setTitle(actionData.title)
        builder.setMessage(actionData.message)
        builder.setButton(R.string.confirm)
    }

    private fun buildTwinButtonDialog(
        actionData: BothButtonDialogActionData,
        activity: Activity,
        builder: TwinButtonMessageDialog.Builder
    ) {
        builder.setTitle(actionData.title)
        builder.setMessage(actionData.message)
        // Only the left, customizable button opens the URL; the right confirm button gets no
        // handler here.
        builder.setButtonLeft(actionData.customizeButtonText) {
            onTwinButtonClicked(activity, actionData, it)
        }
        builder.setButtonRight(R.string.confirm)
    }

    private fun onTwinButtonClicked(activity: Activity, actionData: BothButtonDialogActionData, view: View) {
        // Failures to open the page are swallowed without logging, unlike the external-browser
        // path.
        kotlin.runCatching {
            openWebDetail(activity, BSWebAPILanding.replaceLandingTags(actionData.url))
        }
    }

    private fun buildActionDialog(
        actionData: CustomizeDialogActionData,
        activity: Activity,
        builder: SingleButtonMessageDialog.Builder
    ) {
        builder.setTitle(actionData.title)
        builder.setMessage(actionData.message)
        builder.setButton(actionData.customizeButtonText) {
            onActionDialogClicked(activity, actionData, it)
        }
    }

    private fun onActionDialogClicked(activity: Activity, actionData: CustomizeDialogActionData, view: View) {
        kotlin.runCatching {
            openWebDetail(activity, BSWebAPILanding.replaceLandingTags(actionData.url))
        }
    }

    /**
     * Both failure and response end by invoking callback, so the caller always continues whether
     * or not the settings arrived.
     */
    fun requestSideBarSettings(
        context: Context,
        isBind: Boolean,
        isAppStart: Boolean,
        callback: () -> Unit
    ) {
        EnterpriseLoginAPIImpl.requestSideBarSetting(
            context,
            object: ResultCallback<BsSideBarObject> {
                override fun onFailure(e: Throwable) {
                    Timber.w(e, "requestSideBarSettings failed")
                    // Clearing the cache on failure makes later page lookups miss, so the
                    // playground view gets cleared.
                    sideBarObject = null
                    callback.invoke()
                }

                override fun onResponse(obj: BsSideBarObject?) {
                    // An unsuccessful response keeps the previously loaded settings
                    sideBarObject = obj.takeIf { it?.success == true } ?: sideBarObject
                    callback.invoke()
                }
            },
            if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "gb" else "big5",
            DeviceInfo.getBasicDeviceInfo(),
            isBind,
            UserDataStore.getTempUserId(),
            isAppStart
        )
    }

    /**
     * Rendering runs on the main scope; the activity is fetched only when an item is clicked, not
     * when content is bound.
     */
    fun updateSideBarPlaygroundView(context: Context, playgroundView: BsSideBarPlaygroundView, page: BsSideBarDisplayPage, onRetrieveActivity: () -> Activity) {
        val pageContent = getSideBarObject()?.content?.find { it.displayPage == page }
        if (pageContent != null) {
            MainScope().launch {
                playgroundView.updateContent(
                    context,
                    page,
                    pageShownFlags.toMap(),
                    pageContent
                ) { isExclusiveShow, actionData ->
                    val activity = onRetrieveActivity.invoke()
                    if (isExclusiveShow) {
                        // Recorded before the action runs so later updates of this page receive
                        // the flag.
                        pageShownFlags[page.code] = true
                    }
                    handleAction(activity, actionData)
                }
            }
        } else {
            // No content for this page, including when nothing is cached, removes whatever the
            // view showed before.
            MainScope().launch {
                playgroundView.clearContent(context)
            }
        }
    }

    private fun openInBrowser(activity: Activity, url: String?) {
        // A null URL still yields a bare ACTION_VIEW intent, and what opens is left to the system.
        val intent = if (url != null) Intent(Intent.ACTION_VIEW, Uri.parse(url)) else Intent(Intent.ACTION_VIEW)
        activity.startActivity(intent)
    }

    fun getSideBarObject(): BsSideBarObject? {
        return sideBarObject
    }

    /**
     * Null or any unlisted action type falls through every branch and does nothing.
     */
    fun handleAction(activity: Activity, actionData: ActionData?) {
        if (actionData is InLandingActionData) {
            kotlin.runCatching {
                openWebDetail(activity, BSWebAPILanding.replaceLandingTags(actionData.url))
            }
        } else if (actionData is ExLandingActionData) {
            // startActivity can throw when no app handles the intent, so the failure is caught and
            // logged.
            kotlin.runCatching {
                openInBrowser(activity, BSWebAPILanding.replaceLandingTags(actionData.url))
            }.onFailure {
                Timber.w(it, "TempExLandingActionData failed")
            }
        } else if (actionData is DefaultDialogActionData) {
            BaseMessageDialog.factory.showSingleButtonMessageDialog(activity) {
                buildInfoDialog(actionData, this)
            }
        } else if (actionData is BothButtonDialogActionData) {
            BaseMessageDialog.factory.showTwinButtonMessageDialog(activity) {
                buildTwinButtonDialog(actionData, activity, this)
            }
        } else if (actionData is CustomizeDialogActionData) {
            BaseMessageDialog.factory.showSingleButtonMessageDialog(activity) {
                buildActionDialog(actionData, activity, this)
            }
        }
    }

    /**
     * The page is started for result with request code 8900, so the calling activity can match the
     * returned result; back navigation is disabled through the isAllowBack extra.
     */
    fun openWebDetail(activity: Activity, url: String?) {
        val intent = Intent(activity, BSWebDetailActivity::class.java)
        val extras = Bundle()
        extras.putString("title", null)
        extras.putString("url", url)
        extras.putBoolean("isAllowBack", false)
        intent.putExtras(extras)
        activity.startActivityForResult(intent, 8900)
    }
}
