/*
 * Turns the ordinary links in a TextView into spans that decide where a tapped link opens. When
 * the movement method is initialized on a widget, every URLSpan is replaced by a BSWebAPIURLSpan
 * over the same range and flags and given the orange link color. On click, a link opens through
 * ACTION_VIEW in an outside app unless its external query parameter says otherwise. In that case
 * BSWebDetailActivity shows the link and returns a result to the current activity.
 */
package com.talrotia.library.mq.bs

import android.content.ActivityNotFoundException
import android.content.Intent
import android.net.Uri
import android.text.Spannable
import android.text.method.LinkMovementMethod
import android.text.style.ForegroundColorSpan
import android.text.style.URLSpan
import android.view.View
import android.widget.TextView
import com.dorravio.android.talrotia.R
import com.talrotia.library.external.utils.AuxiliaryUtil
import androidx.core.content.ContextCompat

class BSWebAPILinkMovementMethod : LinkMovementMethod() {
    companion object {
        /**
         * The class keeps no fields, so this single instance can serve every TextView.
         */
        @JvmStatic
        val instance = BSWebAPILinkMovementMethod()
    }

    override fun initialize(widget: TextView?, text: Spannable?) {
        super.initialize(widget, text)
        if (widget == null || text == null) return

        val start = 0
        val end = widget.length()
        // Only spans within the widget's current length are replaced; removing each span before
        // setting the new one leaves one click span per range.
        text.getSpans(start, end, URLSpan::class.java).forEach { span ->
            val spanStart = text.getSpanStart(span)
            val spanEnd = text.getSpanEnd(span)
            val spanFlag = text.getSpanFlags(span)
            val url = span.url
            text.removeSpan(span)
            text.setSpan(BSWebAPIURLSpan(url), spanStart, spanEnd, spanFlag)

            widget.context?.let {
                val color = ContextCompat.getColor(it, R.color.bs_orange)
                text.setSpan(ForegroundColorSpan(color), spanStart, spanEnd, spanFlag)
            }
        }
    }

    class BSWebAPIURLSpan(url: String) : URLSpan(url) {
        override fun onClick(widget: View) {
            if (url.isNotEmpty()) {
                val uri = Uri.parse(url)

                val isExternal = try {
                    // A missing parameter means external. "false", or any value other than "true"
                    // in any letter case, opens in the app, so ?external=TRUE goes outside and
                    // ?external=no stays inside. URIs that are not hierarchical, such as mailto:
                    // links, make getQueryParameter throw, and the catch treats them as external.
                    uri.getQueryParameter("external")?.toBoolean() ?: true
                } catch (t: Throwable) { true }

                if (isExternal) {
                    val intent = Intent(Intent.ACTION_VIEW, uri)
                    try {
                        AuxiliaryUtil.getCurActivity().startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        // No installed app handles this link; the click is ignored.
                    }
                } else {
                    // The link travels in the "url" extra, and 8900 is the request code the
                    // current activity receives with the result.
                    AuxiliaryUtil.getCurActivity().startActivityForResult(
                        Intent(AuxiliaryUtil.getCurActivity(), BSWebDetailActivity::class.java)
                            .putExtra("url", url),
                        8900
                    )
                }
            }
        }
    }
}
