/*
 * Declares text-sharing methods that WebView JavaScript can call; @Keep stops shrinking from
 * removing them.
 */
package com.talrotia.library.mq.bs.more

import android.webkit.JavascriptInterface
import androidx.annotation.Keep

@Keep
interface AndroidShareJavascriptInterface {
    @JavascriptInterface
    fun shareToWeChat(text: String)
    @JavascriptInterface
    fun shareToWhatsapp(text: String)
}
