/*
 * Hosts the account-opening web flow in an AccWebView. onCreate applies insets, then POSTs the
 * token parameters plus device id to the replaced account-open URL, or does a plain GET if
 * encoding gives no bytes. It then installs a WebViewClient that sends every navigation to
 * BSWebAPILanding, and a WebChromeClient for geolocation prompts, file choosers and alerts. The
 * geolocation callback and origin fields carry a pending prompt over to
 * onRequestPermissionsResult. The companion helpers carry out the landing outcomes: open a link,
 * finish with a result, or reload.
 */
package com.dorravio.android.talrotia.screen.open_acc

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.webkit.GeolocationPermissions
import android.webkit.JsResult
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.browser.customtabs.CustomTabsIntent
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.util.DeviceInfo
import com.dorravio.android.talrotia.util.setInsetForView
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.marketquote.basefragments.FidoLoginActivity
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebDetailActivity
import com.talrotia.library.mq.bs.encodeToByteArray
import logging.Logger2
import photopicker.ImageSelectListener
import photopicker.PhotoPickerDialog

class BSCreateAccountFramingActivity : FidoLoginActivity() {
    /**
     * Nullable so onDestroy can drop the reference after destroying the WebView.
     */
    private var webView: AccWebView? = null

    /**
     * Adapts the AccWebView image-request interface to the photo picker; onShowFileChooser goes
     * through it.
     */
    private val imageRequester = object: AccWebView.ImageRequestListener {
        override fun onRequestImage(listener: (uri: Uri?) -> Unit) {
            showImagePicker(this@BSCreateAccountFramingActivity, listener)
        }
    }

    /**
     * Only the latest prompt is kept, so a second prompt before the permission result overwrites
     * the first.
     */
    private var geolocationCallback: android.webkit.GeolocationPermissions.Callback? = null
    private var geolocationOrigin: String? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_bs_create_account_framing)

        val root = findViewById<View>(R.id.root)

        // Each side margin of the root is set to the matching inset value.
        root.setInsetForView { insets ->
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }

        findViewById<View>(R.id.layout_back)?.setOnClickListener { view -> finish() }

        webView = findViewById(R.id.web_view)

        // With no UUID the parameter string ends in "&App=et&UID=" with an empty value.
        val uuid = DeviceInfo.getDeviceSecureUUID(this) ?: ""

        val url = DomainReplaceUtil.getReplacedUrl(BSWebAPI.accountOpenUrl)
        val params = BSWebAPI.getOpenAccountTokenParamsToBSServer() + "&App=et&UID=$uuid"
        val encodeToByteArray = params.encodeToByteArray(false)
        // A null or empty encoding falls back to a GET that sends none of the parameters.
        if (encodeToByteArray != null && encodeToByteArray.isNotEmpty()) {
            Logger2.appLogger.i("postUrl ${url}")
            webView?.postUrl(url, encodeToByteArray)
        }
        else {
            Logger2.appLogger.i("loadUrl ${url}")
            webView?.loadUrl(url)
        }

        // Returning true cancels every navigation in the WebView itself. The page only changes
        // when the landing handler chooses the reload callback.
        webView?.webViewClient = object : WebViewClient() {

            override fun shouldOverrideUrlLoading(webView: WebView?, request: WebResourceRequest?): Boolean {

                val url = request?.url?.toString() ?: ""

                Logger2.appLogger.i("shouldOverrideUrlLoading ${url}")

                val activity = this@BSCreateAccountFramingActivity

                // BSWebAPILanding decides which of the three callbacks runs: open the link outside
                // with a browser flag, finish with a landing value, or reload the URL in place.
                BSWebAPILanding.landingHandlingForWebViews(
                        activity,
                        url,
                        { launchBrowser -> launchExternalLink(this, activity, url, launchBrowser) },
                        { finishWithLandingResult(activity, url, it) },
                        { reloadUrl(webView, url, it) }
                        )

                return true
            }
        }

        webView?.webChromeClient = object : WebChromeClient() {
            override fun getDefaultVideoPoster(): Bitmap? {

                // Falls back to the system alert drawable when the default poster is null.
                var bitmap = super.getDefaultVideoPoster()
                if (bitmap == null) {
                    bitmap = BitmapFactory.decodeResource(resources,
                            android.R.drawable.ic_dialog_alert)
                }
                return bitmap
            }

            override fun onGeolocationPermissionsShowPrompt(origin: String?, callback: GeolocationPermissions.Callback?) {
                super.onGeolocationPermissionsShowPrompt(origin, callback)

                Logger2.appLogger.i("onGeolocationPermissionsShowPrompt ${origin}")

                // Both values are stored before asking for permission, so the asynchronous result
                // can still answer this prompt.
                this@BSCreateAccountFramingActivity.geolocationCallback = callback
                this@BSCreateAccountFramingActivity.geolocationOrigin = origin

                // If the permission is already held, the prompt is answered at once. retain is
                // false, so the WebView does not remember the decision.
                if (ContextCompat.checkSelfPermission(this@BSCreateAccountFramingActivity, android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
                    // This request code is the one onRequestPermissionsResult checks for.
                    ActivityCompat.requestPermissions(this@BSCreateAccountFramingActivity,
                            arrayOf(android.Manifest.permission.ACCESS_FINE_LOCATION),
                            88999)
                }
                else {
                    callback?.invoke(origin, true, false)
                }

            }

            override fun onJsAlert(view: WebView?, url: String?, message: String?, result: JsResult?): Boolean {

                Logger2.appLogger.i("onJsAlert ${url} ${message}")

                // Only logs the alert; default alert handling is kept.
                return super.onJsAlert(view, url, message, result)
            }

            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {

                // A picked URI u is delivered as arrayOf(u); a null URI is delivered as an empty
                // array.
                imageRequester.onRequestImage {

                    try {

                        filePathCallback?.onReceiveValue(it?.run { arrayOf(it) } ?: arrayOf())

                    } catch (e: Throwable) {

                        // If delivering the result throws, null is sent instead and the error is
                        // logged.
                        filePathCallback?.onReceiveValue(null)

                        Logger2.appLogger.w(e, "onShowFileChooser failed")
                    }
                }

                // Returning true means this code owns filePathCallback, and it is answered from
                // the picker listener.
                return true
            }

        }
    }

    override fun onDestroy() {
        super.onDestroy()

        // The WebView is destroyed after the activity's own teardown, then released.
        webView?.destroy()
        webView = null

        geolocationCallback = null
        geolocationOrigin = null
    }

    // Answers the pending WebView geolocation request with the location permission result
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // On denial the stored callback is answered with false.
        if (requestCode == 88999) {
            // An empty grantResults array, as when the request is interrupted, counts as denied.
            val granted = grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED
            geolocationCallback?.invoke(geolocationOrigin, granted, false)
        }
    }

    companion object {

        private fun showImagePicker(activity: BSCreateAccountFramingActivity, listener: (uri: Uri?) -> Unit) {

            PhotoPickerDialog().apply {
                imageSelectListener = object : ImageSelectListener {
                    // The picker's URI, possibly null, goes straight to the caller's listener.
                    override fun onImageSelect(uri: Uri?) = listener(uri)
                }
                show(activity.supportFragmentManager)
            }
        }

        private fun launchExternalLink(
                webViewClient: WebViewClient,
                activity: BSCreateAccountFramingActivity,
                url: String,
                launchBrowser: Boolean
                ) {

            try {

                // With launchBrowser true the URL opens in a Custom Tab. Otherwise it opens in
                // BSWebDetailActivity, started for a result with the URL as the "url" extra.
                if (launchBrowser) {

                    CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
                }
                else {

                    val intent = Intent(activity, BSWebDetailActivity::class.java)
                    intent.putExtra("url", url)

                    activity.startActivityForResult(intent, 8900)
                }
            }
            catch (t: Throwable) {
                // Launch failures are logged and not rethrown, so the WebView stays on its current
                // page.
                Logger2.appLogger.w(t, "failed externalLinkHandling")
            }
        }

        private fun finishWithLandingResult(
                activity: BSCreateAccountFramingActivity,
                url: String,
                landingPage: BSWebAPILanding
                ) {
            // The result code is the enum ordinal: the first BSWebAPILanding constant gives 0 and
            // the second gives 1. Reordering the enum changes the codes that callers receive.
            val resultCode = landingPage.ordinal

            val intent = Intent()
            intent.putExtra("url", url)

            activity.setResult(resultCode, intent)
            activity.finish()
        }

        private fun reloadUrl(webView: WebView?, url: String, extraHeaders: String) {
            // Loads the URL as a plain GET in the same WebView, so the original POST body is not
            // resent.
            webView?.loadUrl(url)
        }
    }
}
