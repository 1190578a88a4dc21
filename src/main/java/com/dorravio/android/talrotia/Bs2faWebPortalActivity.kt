/*
 * Hosts a WebView that loads the TWO_FA_PORTAL page and intercepts every navigation the page
 * attempts. Each URL is handed to BSWebAPILanding.landingHandlingForWebViews with three callbacks:
 * open the link in a Custom Tab, finish with a result code, or load the URL in the same WebView.
 * The locale is applied in attachBaseContext, and the theme is set in onCreate before the layout
 * is inflated. onConfigurationChanged recreates the activity when a system dark-mode switch
 * changes the stored background setting. The WebView is paused and resumed along with the
 * activity.
 */
package com.dorravio.android.talrotia

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPILanding
import databinding.Bs2faWebPortalBinding
import appcommon.DebugLogger
import util.LocaleContextWrapper

class Bs2faWebPortalActivity: AppCompatActivity() {
    /**
     * Recomputed on each access; the hash code keeps log lines from separate instances apart.
     */
    private val logTag: String get() = "BSWebDetailActivity${hashCode()}"
    private lateinit var binding: Bs2faWebPortalBinding
    override fun attachBaseContext(newBase: Context) {
        // Wraps the base context before the activity uses it, so resources resolve in the locale
        // from SettingLibHelper.getCurLocale().
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Acts only above Android 9 (API 28) and only when the theme follows the system; otherwise
        // the night-mode change is ignored here.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P
            && SettingHelper.isThemeConfigurationFollowSystem()
        ) {
            when(newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                Configuration.UI_MODE_NIGHT_NO -> {
                    // Day mode maps to bgColor 0 and night mode to 2. recreate runs only when the
                    // stored value differs, so a recreated activity that receives the same mode
                    // does not recreate again.
                    if(SettingHelper.bgColor != 0) {
                        SettingHelper.changeBgColor(0)
                        recreate()
                    }
                }
                Configuration.UI_MODE_NIGHT_YES -> {
                    if(SettingHelper.bgColor != 2) {
                        SettingHelper.changeBgColor(2)
                        recreate()
                    }
                }
            }
        }
    }
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is set before inflation so that the inflated views pick it up.
        StockViewHelper.setTheme(this, false)
        binding = Bs2faWebPortalBinding.inflate(layoutInflater)
        setContentView(binding.root)

        binding.webView.webViewClient = object : WebViewClient() {
            // Returning true stops the WebView from loading the URL itself. The page changes only
            // if the landing handler calls the third callback.
            override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                val s = request?.url.toString()
                BSWebAPILanding.landingHandlingForWebViews(
                    this@Bs2faWebPortalActivity,
                    s,
                    BSWebAPILanding.Companion.OpenInBrowserHandler { launchCustomTab(s, this@Bs2faWebPortalActivity, it) },
                    {
                        // The result code is the ordinal of the value passed to this callback, and
                        // the URL is returned under the "url" extra.
                        setResult(
                            it.ordinal,
                            Intent().apply { putExtra("url", s) }
                        )
                        finish()
                    },
                    { view?.loadUrl(it) }
                )
                return true
            }
            // Launches against AuxiliaryUtil.getCurActivity() rather than the passed activity.
            // Failures, such as no app being able to handle the intent, are caught and logged
            // under this activity's tag instead of escaping the WebView callback.
            private fun launchCustomTab(s: String, activity: Bs2faWebPortalActivity, sslError: Boolean) { runCatching {
                CustomTabsIntent.Builder()
                    .build()
                    .launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(s))
            }.onFailure {
                DebugLogger.e(activity.logTag, "CustomTabsIntent failed", it)
            }
            }
        }

        binding.webView.webChromeClient = WebChromeClientImpl()

        val webSettings = binding.webView.settings
        webSettings.blockNetworkImage = false
        webSettings.loadWithOverviewMode = true
        webSettings.useWideViewPort = true
        // With no cache, each load of the portal is fetched from the network.
        webSettings.cacheMode = WebSettings.LOAD_NO_CACHE
        webSettings.pluginState = WebSettings.PluginState.ON
        webSettings.builtInZoomControls = true
        webSettings.displayZoomControls = false
        webSettings.setSupportZoom(false)
        webSettings.domStorageEnabled = true
        webSettings.javaScriptEnabled = true
        webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
        // checkLan(1) returning true gives "gb", and anything else gives "big5". The value is
        // appended to the page URL as an extra query parameter with "&lang=".
        val lang = if(SettingLibHelper.checkLan(1))"gb" else "big5"
        val preloadUrl = weburl.BsWebUrls.Page.TWO_FA_PORTAL.getUrl() + "&lang=$lang"
        binding.webView.loadUrl(preloadUrl)
        // Finishes without calling setResult, unlike the landing callback above.
        binding.closeButton.setOnClickListener {
            finish()
        }
    }

    override fun onPause() {
        super.onPause()
        // Forwarding pause and resume lets the WebView suspend and restart its own processing
        // together with the activity.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }
}
