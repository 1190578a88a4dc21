/*
 * Intercepts each navigation in a WebView and hands the URL to the first matching `when` branch,
 * so branch order decides which handler wins. The branches cover phone and mail links, a custom
 * deep-link scheme, an app-install link, links with an "external" query parameter, PDF links,
 * other non-http schemes and a set of download prefixes. Only ordinary http(s) URLs outside those
 * prefixes, and empty URLs, go to the default handling; every other case returns true, so the
 * WebView does not load them itself. Most handlers need the current activity from AuxiliaryUtil
 * and log any Throwable instead of rethrowing, so a failed launch leaves the page unchanged.
 */
package com.talrotia.library.components

import android.content.Intent
import android.net.Uri
import android.net.UrlQuerySanitizer
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.Toast
import androidx.browser.customtabs.CustomTabsIntent
import com.dorravio.android.talrotia.R
import com.dorravio.android.request.DomainReplaceUtil
import app.chart.PushRegistry
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebAPI
import com.talrotia.library.mq.bs.BSWebAPILanding
import com.talrotia.library.mq.bs.BSWebDetailActivity
import timber.log.Timber
import java.util.Locale

class MyWebViewClient : WebViewClient() {
    /**
     * Returns true when the URL is consumed here and the superclass result when the WebView should
     * load it. A null request or URL becomes an empty string and skips straight to the final
     * fallback.
     */
    override fun shouldOverrideUrlLoading(view: WebView?, request: WebResourceRequest?): Boolean {
        val uri = request?.url
        var url: String? = uri?.toString() ?: ""
        // The `!!` cannot throw, because the Elvis above replaces a null with an empty string.
        if (url!!.isNotEmpty()) {
            // One sanitizer serves both the "external" check and the deep-link handler.
            val uriProcessor = UrlQuerySanitizer(url)
            // Null when the URL has no "external" parameter; that null is what the external branch
            // tests.
            val externalParam = uriProcessor.getValue("external")
            // Locale.ROOT keeps matching independent of the device language. Only the tests use
            // the lowercased copy; handlers receive the original url, so case-sensitive paths and
            // query values pass through unchanged.
            val urlLowerCase = url.lowercase(Locale.ROOT)
            when {
                urlLowerCase.startsWith("tel:") -> try {
                    // If intentManager is null, nothing is dialled, but the URL is still consumed.
                    PushRegistry.intentManager?.dialPhone(Uri.parse(url))
                } catch (e: Throwable) {
                    Timber.w(
                        e,
                        "shouldOverrideUrlLoading tel failed"
                    )
                }

                urlLowerCase.startsWith("mailto:") -> try {
                    PushRegistry.intentManager?.mailTo(Uri.parse(url))
                } catch (e: Throwable) {
                    Timber.w(
                        e,
                        "shouldOverrideUrlLoading mailto failed"
                    )
                }

                urlLowerCase.startsWith("baobao://") -> try {
                    // The "landing" check runs on the original url and is case-sensitive. Other
                    // URLs with this scheme are consumed without any action.
                    if (url.contains("landing")) {
                        BSWebAPILanding.deepLinkLandingHandle(view?.context, uriProcessor)

                    }
                } catch (e: Throwable) {
                    Timber.w(
                        e,
                        "shouldOverrideUrlLoading deepLinkLandingHandle failed"
                    )
                }

                // Opens the futures trading app if installed, otherwise leads to its download
                urlLowerCase.startsWith("http://spsystem.info/logo/bsapp.php") -> {
                    // With no current activity, the link is consumed and nothing opens.
                    val activity = AuxiliaryUtil.getCurActivity() ?: return true
                    try {
                        if (BSWebAPI.isInstalledApp(
                                activity,
                                "com.bsgroup.android.sharppoint.bssptraderprohd"
                            )
                        ) {
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(url)
                                )
                            )
                        } else if (BSWebAPI.isInstalledApp(
                                activity,
                                "com.android.vending"
                            )
                        ) {
                            try {
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse("market://details?id=com.bsgroup.android.sharppoint.bssptraderprohd")
                                    )
                                )
                            } catch (e: Throwable) {
                                // If starting the market intent throws, the same web download page
                                // used when no store package exists is opened instead.
                                activity.startActivity(
                                    Intent(
                                        Intent.ACTION_VIEW,
                                        Uri.parse(
                                            DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk")
                                        )
                                    )
                                )
                                Timber.w(e, "shouldOverrideUrlLoading download app failed")
                            }
                        } else {
                            activity.startActivity(
                                Intent(
                                    Intent.ACTION_VIEW,
                                    Uri.parse(
                                        DomainReplaceUtil.getReplacedUrl("https://wc.broker.example/webapp/qr/futures_apk")
                                    )
                                )
                            )
                        }
                    } catch (e: Throwable) {
                        Timber.w(e, "shouldOverrideUrlLoading download app failed")
                    }
                }

                // This branch comes before the PDF and scheme branches, so any URL with an
                // "external" parameter lands here, even a PDF.
                externalParam != null -> {
                    val activity = AuxiliaryUtil.getCurActivity() ?: return true
                    try {
                        // Only the value "false", in any letter case, keeps the page inside the
                        // app; any other value opens a custom tab.
                        if ("false".equals(externalParam, ignoreCase = true)) {
                            val intent = Intent(activity, BSWebDetailActivity::class.java)
                            intent.putExtra("url", url)
                            // The result for request code 8900 goes to the launching activity's
                            // onActivityResult, not to this client.
                            activity.startActivityForResult(intent, 8900)
                        } else {
                            CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
                        }
                    } catch (e: Throwable) {
                        Timber.w(
                            e,
                            "shouldOverrideUrlLoading externalParam launch failed"
                        )
                    }
                }

                // The match is case-insensitive and can occur anywhere in the URL, so "pdf" in a
                // host name or query also triggers a custom tab.
                url.contains("pdf", true) -> {
                    try {

                        AuxiliaryUtil.getCurActivity()?.let { activity ->
                            CustomTabsIntent.Builder().build().launchUrl(activity, Uri.parse(url))
                        }

                    } catch (e: Throwable) {
                        Timber.w(
                            e,
                            "shouldOverrideUrlLoading launch pdf failed"
                        )
                    }
                }

                // Anything not starting with "http" reaches this branch, including app schemes and
                // intent links; "https" also starts with "http", so it does not.
                !urlLowerCase.startsWith("http") -> {
                    val activity = AuxiliaryUtil.getCurActivity() ?: return true
                    try {
                        val intent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // Checking whether any activity can handle the intent lets the user see a
                        // toast instead of the start failing.
                        val list = activity.packageManager
                            .queryIntentActivities(intent, 0)
                        if (list.isNotEmpty()) {
                            activity.startActivity(intent)
                        } else {
                            Toast.makeText(
                                activity,
                                AuxiliaryUtil.getString(R.string.no_related_app_msg),
                                Toast.LENGTH_LONG
                            ).show()
                        }
                    } catch (e: Throwable) {
                        Timber.w(
                            e,
                            "shouldOverrideUrlLoading launch other app failed"
                        )
                    }
                }

                // Only http(s) URLs reach this branch. Every address is passed through
                // getReplacedUrl before the prefixes are compared, so both sides use the same
                // replacement.
                !DomainReplaceUtil.getReplacedUrl(url).startsWith(DomainReplaceUtil.getReplacedUrl(
                    "https://wc.broker.example/webapp/qr/securities_apk")) &&
                        !DomainReplaceUtil.getReplacedUrl(url).lowercase(Locale.ROOT).startsWith(DomainReplaceUtil.getReplacedUrl("https://chinaweb.broker.example/webapp/qr/appfiles")) &&
                        !DomainReplaceUtil.getReplacedUrl(url).lowercase(Locale.ROOT)
                            .startsWith(
                                DomainReplaceUtil.getReplacedUrl("https://play.google.com/store/apps/details"))
                -> {
                    // When a URL starts with none of the three download prefixes, it is left to
                    // the WebView to load.
                    return super.shouldOverrideUrlLoading(view, request)
                }
                else -> try {
                    // URLs that match a download prefix open outside the WebView, using the
                    // replaced address.
                    AuxiliaryUtil.getCurActivity()?.let { activity ->
                        activity.startActivity(
                            Intent(
                                Intent.ACTION_VIEW,
                                Uri.parse(DomainReplaceUtil.getReplacedUrl(url))
                            )
                        )
                    }
                } catch (e: Throwable) {
                    Timber.w(
                        e,
                        "shouldOverrideUrlLoading download app failed"
                    )
                }
            }
            // Every branch that has not already returned ends here. Those URLs are never loaded in
            // the WebView, even when their handler did nothing or failed.
            return true
        }
        // Only an empty or missing URL reaches this line.
        return super.shouldOverrideUrlLoading(view, request)
    }

}
