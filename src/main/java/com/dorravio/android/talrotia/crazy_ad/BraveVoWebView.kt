/*
 * A WebView that applies its own settings and console logging when it is constructed. It needs no
 * further setup whether it is inflated from a layout or created in code.
 */
package com.dorravio.android.talrotia.crazy_ad

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import androidx.annotation.Keep

@Keep
@SuppressLint("SetJavaScriptEnabled")
class BraveVoWebView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : WebView(context, attrs, defStyleAttr) {

    init {
        with(getSettings()) {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            allowFileAccess = true
            mediaPlaybackRequiresUserGesture = false
        }
        // Page console output goes to the app log through ConsoleLogChromeClient.
        setWebChromeClient(ConsoleLogChromeClient())
    }

    /**
     * Returning true tells the input method framework that this view accepts text input.
     */
    override fun onCheckIsTextEditor() = true
}
