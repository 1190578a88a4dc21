/*
 * Shows a full-screen dialog whose JavaScript-enabled WebView loads a link page picked by an
 * integer type, in a language taken from an app setting. The constructor sets up the window and
 * installs a client that shows a progress bar while each page loads. The same client hands mail
 * and phone links to PushRegistry's intent manager. Finally the constructor loads the URL built by
 * getWebLinkUrl. Instances come only from createDialog.
 */
package trade.ticket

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
import app.binding.TradePlaceOrderWebAssistBinding
import app.chart.PushRegistry
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.external.utils.SettingLibHelper

@SuppressLint("SetJavaScriptEnabled")
class WebLinkDialog private constructor(context: Context, private val type: Int) : Dialog(context, R.style.MyDialog) {

    private val binding = TradePlaceOrderWebAssistBinding.inflate(LayoutInflater.from(context))

    init {
        setCancelable(true)
        // The back key closes the dialog, but a touch outside it does not.
        setCanceledOnTouchOutside(false)
        setContentView(binding.root)
        // If the window setup throws, the error is only printed and the dialog still opens with
        // its default window size.
        try {
            window?.let {
                it.setBackgroundDrawableResource(android.R.color.transparent)
                it.attributes = it.attributes.apply {
                    width = WindowManager.LayoutParams.MATCH_PARENT
                    height = WindowManager.LayoutParams.MATCH_PARENT
                }
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        binding.webview.run {
            settings.javaScriptEnabled = true
            webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView?, url: String?) {
                    super.onPageFinished(view, url)
                    binding.progressBar.visibility = View.GONE
                }

                override fun onPageStarted(view: WebView?, url: String?, favicon: Bitmap?) {
                    super.onPageStarted(view, url, favicon)
                    binding.progressBar.visibility = View.VISIBLE
                }

                // Always returns true, so the WebView never navigates on its own. Links that are
                // neither mail nor phone are loaded again into this same view.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url?.toString() ?: ""
                    if (url.startsWith("mailto:")) {
                        // If intentManager is null, the link is dropped silently and the page
                        // stays as it was.
                        PushRegistry.intentManager?.mailTo(Uri.parse(url))
                    } else if (url.startsWith("tel:")) {
                        PushRegistry.intentManager?.dialPhone(Uri.parse(url))
                    } else {
                        view?.loadUrl(url)
                    }
                    return true
                }
            }
        }
        binding.close.setOnClickListener { onCloseClick(this, it) }
        if(type==0){
            binding.webview.loadUrl("")
        }
        binding.webview.loadUrl(getWebLinkUrl(type))
    }


    companion object {

        @JvmStatic
        fun createDialog(context: Context, type: Int): WebLinkDialog {
            return WebLinkDialog(context, type)
        }

        /**
         * The close button is the only control here that dismisses the dialog, apart from the back
         * key.
         */
        private fun onCloseClick(dialog: WebLinkDialog, view: View) {
            dialog.dismiss()
        }

    }

    /**
     * If checkLan(1) is true the code is "gb"; otherwise it is "big5".
     */
    private fun getLanguageCode(): String {
        return if (SettingLibHelper.checkLan(1)) {
            "gb"
        } else {
            "big5"
        }
    }

    /**
     * Types 0 to 4 each pick a fixed prefix, which is passed through DomainReplaceUtil before the
     * language code is appended. For example, type 3 with checkLan false gives the replaced global
     * prefix followed by "big5". Any other type returns an empty string.
     */
    private fun getWebLinkUrl(type: Int): String {
        val prefix = when (type) {
            0 -> "https://wc.brokerage.example/webapp/links/sec_hk?lang="
            1 -> "https://wc.brokerage.example/webapp/links/us?lang="
            2 -> "https://wc.brokerage.example/webapp/links/szshhk?lang="
            3 -> "https://wc.brokerage.example/webapp/links/global?lang="
            4 -> "https://wc.brokerage.example/webapp/links/preipo?lang="
            else -> null
        }
        return prefix?.let {
            val url = DomainReplaceUtil.getReplacedUrl(it) + getLanguageCode()
            url
        } ?: ""

    }

}
