/*
 * Configures a WebView on construction to allow JavaScript, script-opened windows, overview-mode
 * layout, file access and autoplaying media, then attaches a chrome client that copies page
 * console messages to the app logger with their level and line number.
 */
package com.dorravio.android.talrotia.components.ads.crazy_ads

import android.annotation.SuppressLint
import android.content.Context
import android.util.AttributeSet
import android.webkit.ConsoleMessage
import android.webkit.WebChromeClient
import android.webkit.WebView
import androidx.annotation.Keep
import logging.Logger

@SuppressLint("SetJavaScriptEnabled")
@Keep
class BraveVoWebView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : WebView(context, attrs, defStyleAttr) {
    init {
        settings.apply {
            javaScriptEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            loadWithOverviewMode = true
            allowFileAccess = true
            // Lets audio and video start without a user tap.
            mediaPlaybackRequiresUserGesture = false
        }
        webChromeClient = ConsoleLogChromeClient()
    }

    /**
     * Reporting the view as a text editor lets the soft keyboard attach when page input fields
     * take focus.
     */
    override fun onCheckIsTextEditor(): Boolean {
        return true
    }

    private class ConsoleLogChromeClient : WebChromeClient() {
        override fun onConsoleMessage(consoleMessage: ConsoleMessage?): Boolean {
            consoleMessage?.let {
                val msg = "${it.messageLevel()} : ${it.lineNumber()} : ${it.message()}"
                when (it.messageLevel()) {
                    // Errors and warnings are logged at warning level; every other level goes to
                    // info.
                    ConsoleMessage.MessageLevel.ERROR, ConsoleMessage.MessageLevel.WARNING -> {
                        Logger.w("consoleMessage $msg")
                    }
                    else -> {
                        Logger.i("consoleMessage $msg")
                    }
                }
            }
            // The base handler's result is returned, so this client does not itself mark the
            // message as handled.
            return super.onConsoleMessage(consoleMessage)
        }
    }
}
