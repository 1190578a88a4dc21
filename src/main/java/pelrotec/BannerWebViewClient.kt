/*
 * Decides which banner navigations stay inside the WebView. Requests made by a gesture, or null
 * requests, are sorted by URL. The banner's own path loads in place, and the baobao scheme is
 * consumed, with only landing links passed to the deep-link handler. Any other URL opens
 * BSWebDetailActivity from the current activity.
 */
package pelrotec

import android.content.Intent
import android.net.UrlQuerySanitizer
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import timber.log.Timber
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebDetailActivity

internal class BannerWebViewClient : WebViewClient() {
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        // Only navigations triggered by a user gesture are intercepted
        if (request == null || request.hasGesture()) {
            // A null request yields an empty URL, which matches neither check and so opens the
            // detail activity with an empty url extra.
            val requestUrl = request?.url?.toString() ?: ""
            Timber.i("shouldOverrideUrlLoading $requestUrl")
            if (requestUrl.contains("broker.example/webappbanner/")) {
                return false
            } else if (requestUrl.startsWith("baobao://")) {
                if (requestUrl.contains("landing")) {
                    runCatching {
                        val double = UrlQuerySanitizer(requestUrl)
                        BSWebAPILanding.deepLinkLandingHandle(AuxiliaryUtil.getCurActivity(), double)
                    }.onFailure { it.printStackTrace() }
                }
                // Every baobao URL is consumed, even when it is not a landing link or its handling
                // failed.
                return true
            }
            val intent = Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity::class.java)
            intent.putExtra("url", requestUrl)
            AuxiliaryUtil.getCurActivity().startActivityForResult(intent, 8900)
            return true
        }
        // Navigations without a gesture, such as scripted redirects, load inside the banner
        // itself.
        return false

    }
}
