/*
 * Turns the links in a TextView into orange-tinted spans whose clicks are routed by the app. One
 * shared instance comes from getInstance. When it is attached, initialize swaps each URLSpan for a
 * BSWebAPIURLSpan over the same range. On click, that span reads the link's "external" query
 * parameter to choose between another app via ACTION_VIEW and BSWebDetailActivity, which is
 * started for a result.
 */
package com.talrotia.library.mq.bs.openacc.Common

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView

import androidx.core.content.ContextCompat

import com.dorravio.android.talrotia.R
import com.talrotia.library.external.utils.AuxiliaryUtil
import com.talrotia.library.mq.bs.BSWebDetailActivity

class BSWebAPILinkMovementMethod : LinkMovementMethod() {

    companion object {
        private val instance: BSWebAPILinkMovementMethod = BSWebAPILinkMovementMethod()

        @JvmStatic
        fun getInstance(): BSWebAPILinkMovementMethod {
            return instance
        }
    }

    private class BSWebAPIURLSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            // An empty URL makes the click do nothing.
            if (this.url!!.isNotEmpty()) {
                val url = Uri.parse(this.url)
                // Links open in an external app unless the URL carries external=false
                val external = runCatching { url.getQueryParameter("external")?.toBoolean() ?: true }.getOrNull() ?: true
                if (external) {
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(Intent(Intent.ACTION_VIEW, url))
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this link; the click is ignored.
                    }
                } else {
                    // The detail screen gets the raw URL string under the "url" extra. It reports
                    // back with request code 8900.
                    AuxiliaryUtil.getCurActivity().startActivityForResult(Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity::class.java).also {
                        it.putExtra("url", this.url)
                    }, 8900)
                }
            }
        }
    }

    /**
     * The TextView calls this when the movement method is set. Each span keeps its original start,
     * end and flags.
     */
    override fun initialize(widget: TextView?, text: Spannable?) {
        super.initialize(widget, text)
        widget?.run {
            text?.run {
                text.getSpans(0, length(), URLSpan::class.java).forEach {
                    val spanStart = text.getSpanStart(it)
                    val spanEnd = text.getSpanEnd(it)
                    val spanFlag = text.getSpanFlags(it)
                    val url = it.url
                    // Removing the plain URLSpan first keeps it from being the span that handles
                    // the click instead of the custom one.
                    text.removeSpan(it)
                    text.setSpan(BSWebAPIURLSpan(url!!), spanStart, spanEnd, spanFlag)
                    context?.run {
                        // The colour span is added over the same range, so the link text shows in
                        // bs_orange.
                        text.setSpan(ForegroundColorSpan(ContextCompat.getColor(context, R.color.bs_orange)), spanStart, spanEnd, spanFlag)
                    }
                }
            }
        }
    }
}
