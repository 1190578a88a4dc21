/*
 * Declares three callbacks that script in a WebView can call once an implementation is registered,
 * each taking a string.
 */
package com.talrotia.library.components

import android.webkit.JavascriptInterface

import androidx.annotation.Keep

@Keep
interface ArticleJavascriptInterface {

    @JavascriptInterface
    fun clickedOnLink(url: String)

    @JavascriptInterface
    fun clickedOnStockSpinClicked(code: String)

    @JavascriptInterface
    fun toJson(json: String)
}
