/*
 * Shows a two-factor web portal page in a WebView. The page follows the app's chosen locale, and
 * its light or dark theme tracks the system night mode. Every link the page tries to open is
 * intercepted and passed to BSWebAPILanding.landingHandlingForWebViews with three callbacks. One
 * opens the URL in a Custom Tab, one finishes with a result code and the URL, and one loads the
 * URL back into the same WebView. The WebView is paused and resumed along with the activity.
 */
package com.talrotia.android.iq

import android.content.Context
import android.content.Intent
import android.content.res.Configuration
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.view.View
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.appcompat.app.AppCompatActivity
import androidx.browser.customtabs.CustomTabsIntent

import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.talrotia.library.android.util.CommonActivityLauncher
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPILanding

import common.AppLog
import common.LocaleContextWrapper

import config.UrlConfig

import databinding.ActivityBs2faBinding

class Bs2faWebPortalActivity : AppCompatActivity() {
    private val logTag = "BSWebDetailActivity"+hashCode()
    private lateinit var binding: ActivityBs2faBinding

    //changeLanguage
    override fun attachBaseContext(newBase: Context) { //changeLanguage
        // The base context is wrapped with the current app locale before any resources are
        // resolved, so this screen uses the app language rather than the system language.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()))
    }

    //follow system dark mode
    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // Theme syncing only runs on API levels above P, and only when the user has chosen to
        // follow the system theme.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            if (SettingHelper.isThemeConfigurationFollowSystem()) {
                // Only the night bits of uiMode are compared, so UI_MODE_NIGHT_UNDEFINED matches
                // neither branch and leaves the theme unchanged.
                when (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) {
                    Configuration.UI_MODE_NIGHT_NO -> {
                        // Night mode is not active, we're using the light theme
                        if (SettingHelper.bgColor != 0) {
                            // The bgColor guard stops a recreate loop: the activity restarts only
                            // when the stored colour differs. For example, if bgColor is already 0
                            // and the mode is light, nothing happens.
                            SettingHelper.changeBgColor(0)
                            recreate()
                        }
                    }
                    Configuration.UI_MODE_NIGHT_YES -> {
                        // Night mode is active, we're using dark theme
                        if (SettingHelper.bgColor != 2) {
                            // Same guard for dark mode, which uses the value 2.
                            SettingHelper.changeBgColor(2)
                            recreate()
                        }
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The theme is applied after super.onCreate but before inflation, so the inflated views
        // pick it up.
        CommonActivityLauncher.setTheme(this,false)
        binding = ActivityBs2faBinding.inflate(layoutInflater)
        setContentView(binding.root)

        fun onBackButtonClick(activity: Bs2faWebPortalActivity, view: View) {
            // Finishing without setResult gives the caller RESULT_CANCELED.
            activity.finish()
        }

        binding.webView.let { mWebView ->
            mWebView.webViewClient = object : WebViewClient() {

                private fun launchCustomTab(url: String, activity: Bs2faWebPortalActivity, z: Boolean) {
                    try {
                        // The Custom Tab is launched from whichever activity AuxiliaryUtil reports
                        // as current, and any throwable is logged instead of crashing the page.
                        CustomTabsIntent.Builder().build().launchUrl(AuxiliaryUtil.getCurActivity(), Uri.parse(url))
                    } catch (e: Throwable){
                        AppLog.e(activity.logTag, "CustomTabsIntent failed", e)
                    }
                }

                private fun finishWithLanding(activity: Bs2faWebPortalActivity, url: String, landingPage: BSWebAPILanding) {
                    // The result code is the landing constant's ordinal, so reordering
                    // BSWebAPILanding constants changes the codes callers see. The URL travels in
                    // the "url" extra.
                    activity.setResult(landingPage.ordinal, Intent().apply {putExtra("url", url)})
                    activity.finish()
                }

                private fun loadUrlInView(view: WebView?, url: String) {
                    view?.loadUrl(url)
                }

                // Returning true means the WebView never navigates on its own; only the third
                // callback puts a page back into the view. A null request yields the string "null"
                // as the URL.
                override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
                    val url = request?.url.toString()
                    BSWebAPILanding.landingHandlingForWebViews(this@Bs2faWebPortalActivity,
                        url,
                        { z -> launchCustomTab(url, this@Bs2faWebPortalActivity, z) },
                        { landingPage -> finishWithLanding(this@Bs2faWebPortalActivity, url, landingPage) },
                        { urlToLoad -> loadUrlInView(view, urlToLoad) }
                    )
                    return true
                }
            }

            val settings = mWebView.settings
            settings.blockNetworkImage = false
            settings.loadWithOverviewMode = true
            settings.useWideViewPort = true
            // LOAD_NO_CACHE makes every load go to the network.
            settings.cacheMode = WebSettings.LOAD_NO_CACHE
            settings.pluginState = WebSettings.PluginState.ON
            settings.builtInZoomControls = true
            settings.displayZoomControls = false
            settings.setSupportZoom(false)
            // HTTP subresources are blocked on HTTPS pages.
            settings.mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
            settings.domStorageEnabled = true
            // JavaScript and DOM storage are both enabled for the portal page.
            settings.javaScriptEnabled = true

            mWebView.webChromeClient = ChromeClient()

            // checkLan(1) chooses "gb", and any other result chooses "big5". The value is joined
            // with "&", so a portal URL such as "…?a=1" becomes "…?a=1&lang=gb".
            val lang = if (SettingLibHelper.checkLan(1)) "gb" else "big5"
            val url = "${UrlConfig.TwoFactor.WEB_PORTAL.url}&lang=$lang"
            mWebView.loadUrl(url)
        }

        binding.backButton.setOnClickListener { v -> onBackButtonClick(this@Bs2faWebPortalActivity,v) }
    }

    /**
     * An empty subclass, so the WebView keeps default WebChromeClient behaviour.
     */
    class ChromeClient: WebChromeClient() {}

    override fun onPause() {
        super.onPause()
        // The WebView is paused with the activity and resumed in onResume.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

}
