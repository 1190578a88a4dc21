/*
 * Hosts web pages in an Android WebView that runs JavaScript, reports file-chooser requests to a
 * listener and decides, URL by URL, whether to load a link in place or hand it to another screen
 * or app. The chrome client sends file-picker clicks to the registered MyWebViewActionListener and
 * passes the chosen Uri back to the page. Touch and scroll events keep an attached
 * PullToRefreshLayout pullable only while the page is scrolled to the top.
 * UrlHandlingWebViewClient sends phone, mail, custom-scheme, download, external and PDF links to
 * intents or custom tabs. All other http(s) links load in the view itself.
 */
package com.talrotia.library.components

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.util.AttributeSet
import android.view.MotionEvent
import android.webkit.ConsoleMessage
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast

import androidx.browser.customtabs.CustomTabsIntent

import app.chart.PushRegistry

import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DomainReplaceUtil
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebDetailActivity

import logging.Logger

/**
 * The lint suppression matches the init block, which turns JavaScript on for every instance.
 */
@SuppressLint("SetJavaScriptEnabled")
class MyWebView @JvmOverloads constructor(
        context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    /**
     * Set through setSwipe. It stays null until a layout is attached, and then onScrollChanged
     * does nothing to it.
     */
    private var refreshLayout: PullToRefreshLayout? = null
    /**
     * Read each time a file chooser opens, so it can be replaced between clicks. While it is null
     * the page gets no picker.
     */
    private var actionListener: MyWebViewActionListener? = null

    /**
     * Settings are applied in the constructor, so they are in place before any page is loaded.
     * Making the view focusable in touch mode lets page input fields take the soft keyboard.
     */
    init {
        isFocusable = true
        isFocusableInTouchMode = true
        val webViewSetting = this.settings
        webViewSetting.javaScriptEnabled = true // 打开 js
        webViewSetting.javaScriptCanOpenWindowsAutomatically = true // 支持通过js打开新窗口
        webViewSetting.loadWithOverviewMode = true // ( 缩放至屏幕的大小 )
        webViewSetting.allowFileAccess = true // 设置可以访问文件
        webViewSetting.mediaPlaybackRequiresUserGesture = false // To playback video for html5

        webViewSetting.domStorageEnabled = true
        webChromeClient = object : WebChromeClient() {

            // 重写onShowFileChooser方法，响应点击事件
            override fun onShowFileChooser(webView: WebView?, filePathCallback: ValueCallback<Array<Uri>>?, fileChooserParams: FileChooserParams?): Boolean {
                // With no listener this returns false, which tells WebView this code will not call
                // filePathCallback.
                val listener = actionListener ?: return false
                // Returning true below commits this code to calling filePathCallback, so the
                // listener must invoke the lambda once the user picks or cancels.
                listener.onRequestImage {
                    // filepath callback
                    deliverFileChooserResult(filePathCallback, it)
                }
                return true
            }

            /**
             * 上传图片
             */
            private fun deliverFileChooserResult(
                    filePathCallBack: ValueCallback<Array<Uri>>?,
                    data: Uri?
            ) {
                // A null Uri becomes an empty array, so a cancelled pick reaches the page as "no
                // file" rather than a one-element array holding null.
                runCatching {
                    val uri = if (data != null) arrayOf(data) else arrayOf<Uri>()
                    filePathCallBack?.onReceiveValue(uri)
                }.onFailure {
                    filePathCallBack?.onReceiveValue(null)
                    it.printStackTrace()
                }
            }

            // Used only when the platform gives no poster, so video elements without a poster
            // still have a bitmap to draw.
            override fun getDefaultVideoPoster(): Bitmap? = super.getDefaultVideoPoster()
                    ?: BitmapFactory.decodeResource(
                            getResources(),
                            android.R.drawable.ic_dialog_alert
                    )

            // Forwards page console output to the app log as level : line : message. Returning the
            // super result keeps the default console handling.
            override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
                consoleMessage?.let {
                    Logger.i(
                            "consoleMessage ${it.messageLevel()} : ${it.lineNumber()} : ${it.message()}"
                    )
                }
                return super.onConsoleMessage(consoleMessage)
            }
        }

        // Every navigation inside this view passes through
        // UrlHandlingWebViewClient.shouldOverrideUrlLoading.
        webViewClient = UrlHandlingWebViewClient()


    }

    @SuppressLint("ClickableViewAccessibility")
    override fun onTouchEvent(event: MotionEvent?): Boolean {
        // On each finger-down, onScrollChanged is called with unchanged coordinates. This
        // re-checks scrollY, so the pull state is correct even if content changed without a scroll
        // event.
        when (event?.action) {
            MotionEvent.ACTION_DOWN -> onScrollChanged(scrollX, scrollY, scrollX, scrollY)
        }
        return super.onTouchEvent(event)
    }

    fun setMyWebViewActionListener(myWebViewActionListener: MyWebViewActionListener?) {
        actionListener = myWebViewActionListener
    }

    /**
     * Pull-to-refresh is allowed only at the very top. For example, scrollY 0 enables it and
     * scrollY 120 disables it. Failures from the layout are logged and swallowed.
     */
    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        runCatching {
            refreshLayout?.setPullable(scrollY == 0)
        }.onFailure {
            Logger.w(it, "onScrollChanged setPullable failed")
        }
    }

    /**
     * Any exception from the platform call is logged instead of thrown, so callers setting the
     * mode never see it.
     */
    override fun setOverScrollMode(mode: Int) {
        runCatching {
            super.setOverScrollMode(mode)
        }.onFailure {
            Logger.w(it, "setOverScrollMode failed")
        }
    }

    /**
     * Passing null detaches the layout, and later scroll changes then leave it alone.
     */
    fun setSwipe(swipe: PullToRefreshLayout?) {
        refreshLayout = swipe
    }

    interface MyWebViewActionListener {
        /**
         * The implementer must call the callback with the chosen Uri, or with null on cancel, to
         * finish the pending chooser.
         */
        fun onRequestImage(callback: (Uri?) -> Unit)
    }

    /**
     * Returning true stops the WebView from loading the URL. Only unmatched links and requests
     * without a URL fall through to the default handling.
     */
    class UrlHandlingWebViewClient : WebViewClient() {
        override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
        ): Boolean {
            // A null request or URL becomes "" and skips straight to the super call at the end.
            val url = request?.url?.toString() ?: ""
            if (url.isNotEmpty()) {
                val sanitizer = UrlQuerySanitizer(url)
                // This is null when the URL has no "external" query parameter, which decides
                // whether the external branch below applies.
                val externalParam = sanitizer.getValue("external")
                // The first matching branch wins, so order matters. For example, an https URL
                // containing both external=false and "pdf" opens the detail activity, not a custom
                // tab. Scheme checks compare a lowercased copy.
                when {
                    url.lowercase().startsWith("tel:") -> {
                        runCatching {
                            // If intentManager is null nothing happens, but the link is still
                            // consumed by the final return true.
                            PushRegistry.intentManager?.dialPhone(Uri.parse(url))
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading tel failed")
                        }
                    }
                    url.lowercase().startsWith("mailto:") -> {
                        runCatching {
                            PushRegistry.intentManager?.mailTo(Uri.parse(url))
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading mailto failed")
                        }
                    }
                    url.lowercase().startsWith("baobao://") -> {
                        runCatching {
                            // Only URLs of this scheme that contain "landing" are handled. Any
                            // other URL of the scheme is swallowed without action.
                            if (url.contains("landing")) {
                                BSWebAPILanding.deepLinkLandingHandle(
                                        view?.context,
                                        sanitizer
                                )
                            }
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading deepLinkLandingHandle failed")
                        }
                    }
                    // Logo 点击下载 app
                    url.lowercase().startsWith("http://trading-platform.example/logo/app.php") -> {
                        // With no current activity the link is consumed and nothing opens.
                        val ctx = AuxiliaryUtil.getCurActivity() ?: return true
                        runCatching {
                            if (BSWebAPI.isInstalledApp(ctx, "com.example.trader.pro")) {
                                ctx.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                            } else if (BSWebAPI.isInstalledApp(ctx, "com.android.vending")) {
                                runCatching {
                                    ctx.startActivity(
                                            Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse("market://details?id=com.example.trader.pro")
                                            )
                                    )
                                }.onFailure {
                                    // If the market intent throws, the same download URL as the
                                    // last case is opened instead.
                                    ctx.startActivity(
                                            Intent(
                                                    Intent.ACTION_VIEW,
                                                    Uri.parse(DomainReplaceUtil.getReplacedUrl("https://downloads.example/webapp/qr/futures_apk"))
                                            )
                                    )
                                    Logger.w(it, "shouldOverrideUrlLoading download app failed")
                                }
                            } else {
                                ctx.startActivity(
                                        Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(DomainReplaceUtil.getReplacedUrl("https://downloads.example/webapp/qr/futures_apk"))
                                        )
                                )
                            }
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading download app failed")
                        }
                    }
                    externalParam != null -> {
                        val ctx = AuxiliaryUtil.getCurActivity() ?: return true
                        runCatching {
                            // Only "false", compared case-insensitively, keeps the page in-app
                            // through BSWebDetailActivity with request code 8900. Any other value,
                            // including an empty one, opens a custom tab.
                            if ("false".equals(externalParam, true)) {
                                val intent = Intent(ctx, BSWebDetailActivity::class.java)
                                intent.putExtra("url", url)
                                ctx.startActivityForResult(intent, 8900)
                            } else {
                                CustomTabsIntent.Builder().build().launchUrl(ctx, Uri.parse(url))
                            }
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading externalParam launch failed")
                        }
                    }
                    // This matches "pdf" anywhere in the URL and ignores case, so a query value
                    // also triggers it. Without a current activity nothing opens.
                    url.contains("pdf", true) -> {
                        runCatching {
                            AuxiliaryUtil.getCurActivity()?.let {
                                CustomTabsIntent.Builder().build().launchUrl(it, Uri.parse(url))
                            }
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading launch pdf failed")
                        }
                    }
                    // The lowercase "http" prefix also covers https, so this branch gets only
                    // other schemes.
                    !url.lowercase().startsWith("http") -> {
                        val ctx = AuxiliaryUtil.getCurActivity() ?: return true
                        runCatching {
                            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                            intent.addCategory(Intent.CATEGORY_BROWSABLE)
                            // Clearing the component and the selector leaves the intent to normal
                            // browsable resolution, so the URL cannot target a specific component.
                            intent.component = null
                            intent.selector = null
                            val packageManager = ctx.packageManager
                            val list =
                                    packageManager.queryIntentActivities(intent, 0)
                            // When no activity can handle the scheme, the user sees a toast
                            // instead of an ActivityNotFoundException.
                            if (list.isNotEmpty()) {
                                ctx.startActivity(intent)
                            } else {
                                Toast.makeText(
                                        ctx,
                                        AuxiliaryUtil.getString(R.string.no_related_app_msg),
                                        Toast.LENGTH_LONG
                                ).show()
                            }
                        }.onFailure {
                            Logger.w(it, "shouldOverrideUrlLoading launch other app failed")
                        }

                    }
                    else -> {
                        // Both the URL and each prefix go through DomainReplaceUtil before
                        // comparison. The second and third checks also lowercase the URL. Matching
                        // links open through an ACTION_VIEW intent using the replaced URL.
                        if (DomainReplaceUtil.getReplacedUrl(url)
                                        .startsWith(DomainReplaceUtil.getReplacedUrl("https://downloads.example/webapp/qr/securities_apk"))
                                || DomainReplaceUtil.getReplacedUrl(url)
                                        .lowercase()
                                        .startsWith(DomainReplaceUtil.getReplacedUrl("https://mirror.example/webapp/qr/appfiles"))
                                || DomainReplaceUtil.getReplacedUrl(url)
                                        .lowercase()
                                        .startsWith(DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"))
                        ) {
                            runCatching {
                                AuxiliaryUtil.getCurActivity()?.startActivity(
                                        Intent(
                                                Intent.ACTION_VIEW,
                                                Uri.parse(DomainReplaceUtil.getReplacedUrl(url))
                                        )
                                )
                            }.onFailure {
                                Logger.w(it, "shouldOverrideUrlLoading download app failed")
                            }

                        } else {
                            // Links that match none of the above use the default client decision,
                            // so ordinary pages load in this view.
                            return super.shouldOverrideUrlLoading(view, request)
                        }
                    }
                }
                // Every handled branch reaches this line, including those that did nothing, so the
                // WebView never loads those URLs itself.
                return true
            }
            // This is reached only for an empty URL.
            return super.shouldOverrideUrlLoading(view, request)
        }
    }
}
