/*
 * A WebChromeClient with no overrides, installed on the portal WebView.
 */
package com.dorravio.android.talrotia

import android.webkit.WebChromeClient

class WebChromeClientImpl: WebChromeClient()
