/*
 * Shows a full-screen AccWebView that loads a notice URL after replacing its domain, sending token
 * parameters by POST when there are any and a plain GET otherwise. The web view is created in
 * onCreateView, loaded in onViewCreated, reloaded in onResume when the shared
 * StockViewHelper.isWindowHandled flag is set, and destroyed in onDestroy. When the page asks for
 * an image, a photo picker dialog opens and passes the chosen Uri, which may be null, back to the
 * page's listener. Pressing back finishes the host activity.
 */
package app.accountopen

import android.net.Uri
import android.os.Bundle
import android.os.Message
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import app.chart.imagepicker.PhotoPickerDialog
import app.chart.imagepicker.PhotoSelectListener
import kotlin.Function1
import com.dorravio.android.talrotia.screen.open_acc.AccWebView
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.android.util.CommonUtils
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.RefreshContentLibFragment
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.encodeToByteArray
import logging.Logger

class AccountOpeningFragment : RefreshContentLibFragment() {

    private var webView: AccWebView? = null

    override fun _refreshUI(msg: Message) {
    }

    override fun onBackPressed(): Boolean {
        activity?.finish()
        return false
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        activity?.run {
            // An existing web view is reused, so a recreated view hierarchy keeps the same page
            // instead of building a new one.
            webView = webView ?: AccWebView(this).also { webView = it }
            webView?.run {
                setAccWebViewActionListener { listener ->
                    showImageSelector(listener)
                }
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            }
            // This returns from onCreateView itself; null is returned only when no activity is
            // attached.
            return webView
        }
        return null
    }

    override fun sendRequest(isManualRefresh: Boolean) {
    }

    override fun onDestroy() {
        super.onDestroy()
        // The field is cleared after destroy so that a later onResume or load finds null and does
        // nothing.
        webView?.destroy()
        webView = null
    }

    override fun onResume() {
        super.onResume()
        // The flag is reset after the reload, so one set flag causes exactly one reload.
        if (StockViewHelper.isWindowHandled) {
            webView?.reload()
            StockViewHelper.isWindowHandled = false
        }
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (CommonUtils.isPageLoadEnabled) {
            val postUrl = DomainReplaceUtil.getReplacedUrl(importantNoticeUrl)
            val params = BSWebAPI.getPostTokenParamsToBSServer()
            val postData = params.encodeToByteArray()
            // A null or empty body cannot be posted, so the page falls back to a GET of the same
            // URL.
            if (postData == null || postData.isEmpty()) {
                Logger.i("loadUrl -> $postUrl")
                webView?.loadUrl(postUrl)
            } else {
                Logger.i("postUrl $postUrl (secret)")
                webView?.postUrl(postUrl, postData)
            }
        }
    }

    private fun showImageSelector(listener: Function1<Uri?, Unit>) {
        PhotoPickerDialog().apply {
            imageSelectListener = object : PhotoSelectListener {
                override fun onImageSelect(imageUri: Uri?) = notifyImageSelected(listener, imageUri)
            }
        }.show(childFragmentManager)
    }

    private fun notifyImageSelected(listener: Function1<Uri?, Unit>, uri: Uri?) {
        listener.invoke(uri)
    }

    companion object {

        /**
         * This is read once, when the companion object is first initialized, so later changes to
         * the source value are not seen.
         */
        private val importantNoticeUrl: String = BSWebAPI.pushMsgImportantUrl

        @JvmStatic
        fun newInstance(): AccountOpeningFragment =
            AccountOpeningFragment().apply {
                arguments = Bundle()
            }
    }
}
