/*
 * Declares the single callback that login page JavaScript can call into the app.
 */
package com.dorravio.android.talrotia.login.enterprise

import android.webkit.JavascriptInterface
import androidx.annotation.Keep

@Keep
interface EnterpriseLoginJavascriptInterface {
    /**
     * Without this annotation, WebView hides the method from page JavaScript.
     */
    @JavascriptInterface
    fun SaveLv1QuoteToken(tempUserId: String?)
}
