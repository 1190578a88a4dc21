package com.talrotia.library.components.ad_banner

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import android.webkit.WebViewClient
import logging.Logger

/**
 * A web banner advert (the page at the advert link loadUrl is given): as wide as its parent and as high as
 * its [bannerAdType] says, JavaScript on, links followed inside the banner.
 */
@SuppressLint("SetJavaScriptEnabled")
abstract class BaseBannerAdView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {

    /** Log tag of the banner. */
    abstract val tag: String

    /** Which banner this view shows, and so its height. */
    abstract val bannerAdType: BannerAdType

    init {
        settings.javaScriptEnabled = true
        settings.domStorageEnabled = true
        isVerticalScrollBarEnabled = false
        isHorizontalScrollBarEnabled = false
        webViewClient = WebViewClient()
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        val height = bannerAdType.getHeight(context).toInt()
        super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY))
    }

    override fun loadUrl(url: String) {
        Logger.tag(tag).i("loadUrl %s", url)
        super.loadUrl(url)
    }
}
