/*
 * Shows a full-screen dialog holding a WebView that loads one of several links pages chosen by an
 * integer type, with a close button that dismisses it. The constructor sets up the window, the
 * WebView client and the close handler, then loads the page. buildUrl picks the base address,
 * passes it through DomainReplaceUtil and appends a language code from getLanguageCode. Instances
 * are created through Factory.createDialog.
 */
package app.trade.order

import android.annotation.SuppressLint
import android.app.Dialog
import android.content.Context
import android.graphics.Bitmap
import android.net.Uri
import android.view.LayoutInflater
import android.view.View
import android.view.WindowManager
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DomainReplaceUtil
import app.chart.PushRegistry
import com.talrotia.library.external.utils.SettingLibHelper
import app.binding.DialogTradePlaceOrderWebAssistBinding

@SuppressLint("SetJavaScriptEnabled")
class WebLinkDialog private constructor(context: Context, private val type: Int) :
    Dialog(context, R.style.MyDialog) {

    private val b: DialogTradePlaceOrderWebAssistBinding = DialogTradePlaceOrderWebAssistBinding.inflate(LayoutInflater.from(context))
    private fun dismissOnClick(v: View) {
        dismiss()
    }

    init {
        setCancelable(true)
        setCanceledOnTouchOutside(false)
        setContentView(b.root)
        // Any exception while adjusting the window is printed and swallowed, so the dialog is
        // still built with its default window settings.
        runCatching {
            window?.apply {
                setBackgroundDrawableResource(android.R.color.transparent)
                attributes = attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
        }.onFailure { it.printStackTrace() }
        b.webview.settings.javaScriptEnabled = true
        // The progress bar is shown on each page start and hidden on each page finish, including
        // pages loaded by the link handler below.
        b.webview.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                b.progressBar.visibility = View.GONE
            }

            override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                super.onPageStarted(view, url, favicon)
                b.progressBar.visibility = View.VISIBLE
            }

            // Always returns true, so the WebView never navigates by itself. Mailto and tel links
            // go to PushRegistry.intentManager and are dropped if it is null, while any other URL
            // is loaded into the same WebView by hand. A null request gives an empty URL, which
            // falls to the loadUrl branch.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val url = request?.url?.toString() ?: ""
                if (url.startsWith("mailto:")) {
                    PushRegistry.intentManager?.mailTo(Uri.parse(url))
                } else if (url.startsWith("tel:")) {
                    PushRegistry.intentManager?.dialPhone(Uri.parse(url))
                } else {
                    view?.loadUrl(url)
                }
                return true
            }
        }
        b.close.setOnClickListener(::dismissOnClick)
        if (type == 0) {
            b.webview.loadUrl("")
        }
        val url = buildUrl(type)
        b.webview.loadUrl(url)
    }

    /**
     * The result is appended straight after the trailing "lang=" of the chosen base address, so a
     * true checkLan(1) ends the URL in lang=gb and a false one in lang=big5.
     */
    private fun getLanguageCode(): String {
        return when (SettingLibHelper.checkLan(1)) {
            true -> "gb"
            else -> "big5"
        }
    }

    // Maps the dialog type to its links page; unknown types give an empty URL
    private fun buildUrl(type: Int): String {
        val key = when (type) {
            0 -> "https://web.broker.example/webapp/links/sec_hk?lang="
            1 -> "https://web.broker.example/webapp/links/us?lang="
            2 -> "https://web.broker.example/webapp/links/szshhk?lang="
            3 -> "https://web.broker.example/webapp/links/global?lang="
            4 -> "https://web.broker.example/webapp/links/preipo?lang="
            else -> null
        }
        // Only a known type gets domain replacement and the language suffix; for type 9 the key is
        // null and no language code is added.
        return key?.let { DomainReplaceUtil.getReplacedUrl(it) + getLanguageCode() } ?: ""
    }

    companion object Factory {

        @JvmStatic
        fun createDialog(context: Context, type: Int) = WebLinkDialog(context, type)
    }
}
