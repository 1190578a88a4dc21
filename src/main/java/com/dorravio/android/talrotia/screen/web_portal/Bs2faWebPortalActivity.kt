/*
 * Shows a web portal in a WebView, localised through the stored locale and themed to follow system
 * night mode. After login, onCreate posts token parameters to the post-login endpoint. Otherwise
 * it loads the intent's "url", or the pre-login endpoint, with a language flag. Every in-page
 * navigation goes to BSWebAPILanding, whose callbacks open a custom tab, return a typed result and
 * finish, or load the address here.
 */
package com.dorravio.android.talrotia.screen.web_portal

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
import androidx.browser.customtabs.CustomTabsIntent as CustomTabsHelper
import com.dorravio.android.talrotia.setting.level_two.SettingHelper
import com.dorravio.android.talrotia.util.setInsetForView
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.android.util.StockViewHelper
import com.talrotia.library.external.utils.SettingLibHelper
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.encodeToByteArray
import app.binding.Bs2faWebPortalBinding
import app.core.AppFacade
import app.core.LocaleContextWrapper
import logging.Logger2
import app.url.ApiEndpoint

class Bs2faWebPortalActivity : AppCompatActivity() {

    companion object {}

    lateinit var binding: Bs2faWebPortalBinding

    override fun attachBaseContext(newBase: Context?) {
        // Wrapping the base context applies SettingLibHelper's locale to every resource this
        // activity loads.
        super.attachBaseContext(LocaleContextWrapper.wrap(newBase, SettingLibHelper.getCurLocale()))
    }

    override fun onConfigurationChanged(newConfig: Configuration) {
        super.onConfigurationChanged(newConfig)
        // This runs only above Android 9 and when the theme follows the system; an undefined night
        // mode changes nothing.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P && SettingHelper.isThemeConfigurationFollowSystem()) {
            val oledNight = (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES
            if (oledNight) {
                // Recreating only when the stored colour differs stops repeated recreation once
                // the new colour is saved.
                if (SettingHelper.bgColor != SettingHelper.DARK) {
                    SettingHelper.changeBgColor(SettingHelper.DARK)
                    recreate()
                }
            } else {
                val notNight =
                    (newConfig.uiMode and Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_NO
                if (notNight) {
                    if (SettingHelper.bgColor != SettingHelper.WHITE) {
                        SettingHelper.changeBgColor(SettingHelper.WHITE)
                        recreate()
                    }
                }
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // This is applied before inflation so the layout's views are built under that theme.
        StockViewHelper.setTheme(this, false)
        binding = Bs2faWebPortalBinding.inflate(layoutInflater)
        setContentView(binding.root)
        binding.root.setInsetForView { insets ->
            topMargin = insets.top
            leftMargin = insets.left
            bottomMargin = insets.bottom
            rightMargin = insets.right
        }
        val url = intent.extras?.getString("url") ?: ""
        // An absent or false "isBack" shows only the close button; true shows only the back
        // button.
        val isBack = intent.extras?.getBoolean("isBack") ?: false
        binding.btnBack.visibility = if (isBack) View.VISIBLE else View.GONE
        binding.btnClose.visibility = if (!isBack) View.VISIBLE else View.GONE
        binding.webView.webViewClient = object : WebViewClient() {
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                val urlString = request?.url.toString()
                // The library classifies the link and calls one of the three lambdas: open it in a
                // custom tab, finish with a result, or load the given address in this WebView.
                BSWebAPILanding.landingHandlingForWebViews(
                    this@Bs2faWebPortalActivity,
                    urlString,
                    { _ ->
                        try {
                            CustomTabsHelper.Builder()
                                .build()
                                .launchUrl(this@Bs2faWebPortalActivity, Uri.parse(urlString))
                        } catch (e2: Throwable) {
                            Logger2.appLogger.w(e2, "CustomTabsIntent failed")
                        }
                    },
                    { type ->
                        setResult(type.ordinal, Intent().apply { putExtra("url", urlString) })
                        // The result code is the type's ordinal, and the clicked address travels
                        // back in the "url" extra.
                        finish()
                    },
                    { webUrl ->
                        view?.loadUrl(webUrl)
                    }
                )
                // Returning true means the WebView never follows a link by itself; a page loads
                // only through the third callback.
                return true
            }
        }
        binding.webView.settings.apply {
            blockNetworkImage = false
            loadWithOverviewMode = true
            useWideViewPort = true
            // With caching off, every page and resource is fetched from the network.
            cacheMode = WebSettings.LOAD_NO_CACHE
            pluginState = WebSettings.PluginState.ON
            builtInZoomControls = true
            displayZoomControls = false
            // This turns zooming off despite the built-in controls flag above.
            setSupportZoom(false)
            domStorageEnabled = true
            javaScriptEnabled = true
            mixedContentMode = WebSettings.MIXED_CONTENT_NEVER_ALLOW
        }
        binding.webView.webChromeClient = PortalWebChromeClient()
        if (AppFacade.isLoginOn()) {
            val webUrl = DomainReplaceUtil.getReplacedUrl(
                ApiEndpoint.BindingWebPortalAfterLogin.url
            )
            val params = BSWebAPI.getPostTokenParamsToBSServer()
            val postData = params.encodeToByteArray(false)
            // A null or empty encoded body falls back to a plain GET of the same address, and only
            // the address is logged.
            if (postData != null && postData.isNotEmpty()) {
                Logger2.appLogger.i("postUrl $webUrl (secret)")
                binding.webView.postUrl(webUrl, postData)
            } else {
                Logger2.appLogger.i("loadUrl $webUrl")
                binding.webView.loadUrl(webUrl)
            }
        } else {
            val lang = if (SettingLibHelper.checkLan(SettingLibHelper.SC)) "gb" else "big5"
            // "&lang=" is appended to whichever address is used; for example, an empty extra with
            // SC inactive gives the pre-login endpoint followed by "&lang=big5".
            val webUrl = DomainReplaceUtil.getReplacedUrl(
                "${url.ifEmpty { ApiEndpoint.BindingWebPortalBeforeLogin.url }}&lang=$lang"
            )
            binding.webView.loadUrl(webUrl)
        }
        binding.btnBack.setOnClickListener {
            closePage()
        }
        binding.btnClose.setOnClickListener {
            closePage()
        }
    }

    override fun onPause() {
        super.onPause()
        // Pausing and resuming the WebView with the activity keeps its processing in step.
        binding.webView.onPause()
    }

    override fun onResume() {
        super.onResume()
        binding.webView.onResume()
    }

    fun closePage() {
        // No result is set here, so callers get the default cancelled result.
        finish()
    }

    class PortalWebChromeClient : WebChromeClient()
}
