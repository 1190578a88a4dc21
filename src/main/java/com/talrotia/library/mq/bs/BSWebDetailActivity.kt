/*
 * Hosts a toolbar and a WebView that loads the URL from the launching intent's extras, and
 * finishes at once when that URL is empty. Every link the page follows is intercepted.
 * Registration-finish or registration-complete URLs load in place and start a three-second
 * countdown. Other URLs go to BSWebAPILanding with three callbacks: open a custom tab, finish with
 * a result, or load into the WebView. After each page load the device UUID is written into the
 * page's uuid field. The page then calls SaveLv1QuoteToken through the QuoteHandler bridge, which
 * stops the countdown and, for a non-empty id, makes leaving the screen report result 8901; if
 * that call does not come first, the countdown shows a registration-failed dialog.
 */
package com.talrotia.library.mq.bs

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.CountDownTimer
import android.text.TextUtils
import android.view.View
import android.webkit.ConsoleMessage
import android.webkit.JavascriptInterface
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.activity.addCallback
import androidx.appcompat.app.AppCompatActivity
import com.dorravio.android.talrotia.R
import com.dorravio.android.talrotia.login.enterprise.EnterpriseLoginJavascriptInterface
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.WindowInsetsUtil.setInsetForView
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.android.util.UUIDUtil
import com.talrotia.library.external.utils.SettingLibHelper
import logging.Logger
import app.binding.WebViewBinding
import ui.dialog.BaseMessageDialog
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import app.core.LocaleContextWrapper
import androidx.browser.customtabs.CustomTabsIntent
import app.session.UserDataStore

class BSWebDetailActivity : AppCompatActivity(), EnterpriseLoginJavascriptInterface {
    private lateinit var binding: WebViewBinding
    private var url: String = ""
    /**
     * When false, the toolbar shows only the close button, and back never walks the WebView
     * history.
     */
    private var allowBack: Boolean = true
    private var title: String? = null
    /**
     * When true, the page's own title replaces the toolbar title each time one is received.
     */
    private var useWebsiteTitle: Boolean = false
    /**
     * At most one countdown is kept; startRegistrationCountdown cancels the previous one before
     * replacing it, and cancelCountdown clears it.
     */
    private var countDownTimer: CountDownTimer? = null
    /**
     * Set only by SaveLv1QuoteToken with a non-empty id, and read by finishWithResult.
     */
    private var tokenSaved: Boolean = false

    /**
     * The close button and the back paths all leave through here. Result 8901 is set only after a
     * token was saved; otherwise the result is left untouched.
     */
    private fun finishWithResult() {
        if (tokenSaved) {
            setResult(8901)
        }
        finish()
    }

    @SuppressLint("SetJavaScriptEnabled")
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        StockViewHelper.setTheme(this@BSWebDetailActivity, false)
        binding = WebViewBinding.inflate(layoutInflater)
        setContentView(binding.root)
        // Applies the system bar insets as margins on the root so the content stays clear of the
        // bars.
        setInsetForView(binding.root) { insets ->
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }
        // System back goes through the same handleBack as the toolbar back button.
        onBackPressedDispatcher.addCallback {
            handleBack()
        }

        //region init
        intent?.extras?.run {
            url = getString("url") ?: ""
            allowBack = if (containsKey("isAllowBack")) {
                getBoolean("isAllowBack")
            } else true
            title = if (containsKey("title")) {
                getString("title")
            } else {
                getString(R.string.web_ad_detail)
            }
            useWebsiteTitle = if (containsKey("useWebsiteTitle")) {
                getBoolean("useWebsiteTitle")
            } else false
        } ?: run {
            url = ""
            allowBack = true
            title = getString(R.string.web_ad_detail)
            useWebsiteTitle = false
        }
        binding.titleText.text = title
        /*Config toolbar*/
        if (allowBack) {
            binding.backButton.visibility = View.VISIBLE
            binding.forwardButton.visibility = View.GONE
            binding.closeButton.visibility = View.GONE

            binding.backButton.setOnClickListener { handleBack() }
            binding.forwardButton.setOnClickListener { goForward() }
            binding.closeButton.setOnClickListener(null)
        } else {
            binding.backButton.visibility = View.GONE
            binding.forwardButton.visibility = View.GONE
            binding.closeButton.visibility = View.VISIBLE

            binding.backButton.setOnClickListener(null)
            binding.forwardButton.setOnClickListener(null)
            binding.closeButton.setOnClickListener { finishWithResult() }
        }
        //endregion

        //region rules for webView
        /*webView config*/
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?, request: WebResourceRequest?
            ): Boolean {
                val url = request?.url.toString()
                val context = this@BSWebDetailActivity
                Logger.i("shouldOverrideUrlLoading url: $url")

                // This is a plain substring match, so these words anywhere in the URL, including
                // the query, take this path.
                if (url.contains("registration-finish") || url.contains("registration-complete")) {
                    view?.loadUrl(url)
                    // The page must call SaveLv1QuoteToken within three seconds, or the failure
                    // dialog appears.
                    startRegistrationCountdown(context)
                    return true
                }

                // Returning true below means the WebView never loads these URLs itself; only the
                // third callback loads anything into it.
                BSWebAPILanding.landingHandlingForWebViews(
                    context,
                    url,
                    { _ ->
                        kotlin.runCatching {
                            CustomTabsIntent.Builder().build().launchUrl(context, Uri.parse(url))
                        }.onFailure {
                            Logger.w(it, "CustomTabsIntent failed")
                        }
                    },
                    { landingPage ->
                        val resultCode = landingPage.ordinal
                        val intent = Intent().apply {
                            putExtra("url", url)
                        }
                        context.setResult(resultCode, intent)
                        context.finish()
                    },
                    { view?.loadUrl(it) })
                return true
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                super.onPageFinished(view, url)
                if (allowBack) {
                    // Forward availability is only known after navigation, so the button is
                    // refreshed on every finished page.
                    binding.forwardButton.visibility = if (view?.canGoForward() == true) {
                        View.VISIBLE
                    } else {
                        View.GONE
                    }
                }

                val context = this@BSWebDetailActivity
                // A failure here is only logged, so it never interrupts the page load.
                kotlin.runCatching {
                    context.loadJavascriptForUUID(context, view)
                }.onFailure {
                    Logger.w(it, "onPageFinished submit uuid failed")
                }
            }
        }
        /*Rules for webView setting*/
        binding.webView.settings.run {
            blockNetworkImage = false
            loadWithOverviewMode = true
            useWideViewPort = true
            cacheMode = WebSettings.LOAD_NO_CACHE
            pluginState = WebSettings.PluginState.ON
            builtInZoomControls = true
            displayZoomControls = false
            setSupportZoom(false)
            domStorageEnabled = true
            javaScriptEnabled = true
            mixedContentMode =
                WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        /*WebChromeClient*/
        binding.webView.webChromeClient = object : WebChromeClient() {
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                Logger.i("onConsoleMessage ${consoleMessage?.message()}")
                return super.onConsoleMessage(consoleMessage)
            }

            override fun onReceivedTitle(view: WebView?, title: String?) {
                super.onReceivedTitle(view, title)
                if (useWebsiteTitle) {
                    binding.titleText.text = title
                }
            }
        }
        // Exposes this activity to page JavaScript as QuoteHandler. Only methods annotated with
        // @JavascriptInterface, here SaveLv1QuoteToken, can be called from the page.
        binding.webView.addJavascriptInterface(this, "QuoteHandler")
        //endregion
        when {
            // With no URL, the activity finishes before anything loads and sets no result.
            !TextUtils.isEmpty(url) -> {
                Logger.i("loadUrl %s", url)
                binding.webView.loadUrl(url)
            }

            else -> finish()
        }
    }

    //region Functions
    override fun attachBaseContext(newBase: Context?) {
        // Wraps the base context so resources resolve in the app's chosen locale rather than the
        // system one.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Acts only on API 29 and above, and only when the theme follows the system. It recreates
        // only when the stored colour actually changes, so a recreate cannot trigger another one.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && SettingHelper.isThemeConfigurationFollowSystem()) {
            when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    if (SettingHelper.bgColor != SettingHelper.WHITE) {
                        SettingHelper.changeBgColor(SettingHelper.WHITE)
                        recreate()
                    }
                }

                Configuration.UI_MODE_NIGHT_YES -> {
                    if (SettingHelper.bgColor != SettingHelper.DARK) {
                        SettingHelper.changeBgColor(SettingHelper.DARK)
                        recreate()
                    }
                }
            }
        }
    }

    override fun onPause() {
        super.onPause()
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    override fun onDestroy() {
        // Cancelled before destruction so the timeout dialog cannot fire on a finished activity.
        cancelCountdown()
        super.onDestroy()
    }

    /**
     * Walks the page history first, and finishes when there is no history or allowBack is false.
     */
    private fun handleBack() {
        if (allowBack && binding.webView.canGoBack()) {
            binding.webView.goBack()
            return
        }
        finishWithResult()
    }

    /**
     * Does nothing when allowBack is false or there is no forward history.
     */
    fun goForward() {
        if (allowBack && binding.webView.canGoForward()) {
            binding.webView.goForward()
            return
        }
    }

    fun getUuid(context: Context): String {
        return UUIDUtil.getUUID(context)
    }

    fun loadJavascriptForUUID(context: Context, webView: WebView?) {
        // The UUID is placed between single quotes inside a javascript: URL. If the page has no
        // element with id uuid, the script fails inside the page and nothing is written.
        val script = "javascript:var x = document.getElementById('uuid').value = '" +
                this.getUuid(context) + "';"
        Logger.i("loadJavascriptForUUID script = $script")
        webView?.loadUrl(script)
        // Reads the field back only so the value the page now holds can be logged.
        webView?.evaluateJavascript("document.getElementById('uuid').value") {
            Logger.d("received $it")
        }
    }

    fun startRegistrationCountdown(context: Context) {
        cancelCountdown()
        // Runs 3000 ms with a tick every 1000 ms, so it logs a few ticks and then shows the
        // failure dialog in onFinish.
        object : CountDownTimer(3000, 1000) {
            override fun onFinish() {
                Logger.i("lv1 registration count down onFinish")
                displayRegistrationTimeoutDialog(context)
            }

            override fun onTick(millisUntilFinished: Long) {
                Logger.i("lv1 registration count down onTick $millisUntilFinished")
            }
        }.also {
            it.start()
            countDownTimer = it
        }
    }

    fun cancelCountdown() {
        countDownTimer?.cancel()
        countDownTimer = null
    }

    fun displayRegistrationTimeoutDialog(context: Context) {
        // MainScope runs on the main dispatcher, where the dialog has to be shown.
        MainScope().launch {
            BaseMessageDialog.showSingleButtonMessageDialog(context) {
                setMessage(R.string.enterprise_registration_failed)
                setWidthPercent(0.7f)
                setButton(R.string.confirm)
            }
        }
    }

    /**
     * The WebView calls bridge methods on its own thread, not the main thread.
     */
    @JavascriptInterface
    override fun SaveLv1QuoteToken(tempUserId: String?) {
        Logger.d("SaveLv1QuoteToken received id: $tempUserId")
        // The countdown is cancelled even for a null or empty id, so the failure dialog is
        // suppressed without marking a token as saved.
        cancelCountdown()
        if (!tempUserId.isNullOrEmpty()) {
            tokenSaved = true
            UserDataStore.saveTempUserId(tempUserId)
        }
    }
    //endregion

    companion object
}
