/*
 * Declares three single-string callbacks that page JavaScript can call once an implementation is
 * registered on a WebView.
 */
package com.dorravio.android.talrotia.screen.news.content

import android.webkit.JavascriptInterface

import androidx.annotation.Keep

@Keep
interface ArticleJavascriptInterface {
	@JavascriptInterface
	fun clickedOnLink(value: String)
	
	@JavascriptInterface
	fun clickedOnStockSpinClicked(value: String)
	
	@JavascriptInterface
	fun toJson(value: String)
}
