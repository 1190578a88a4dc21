/*
 * Turns part of a TextView's text into an underlined link that runs a callback. updateSpan swaps
 * the target substring for a template placeholder and expands it with a span-bearing copy, and the
 * span rebuilds the text after every click.
 */
package com.talrotia.library.android.util

import android.text.SpannableString
import android.text.Spanned
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

object SpanHelper {

    fun TextView.updateSpan(text: String, spanText: String, action: (() -> Unit)?) {

        val clickableSpan = UnderlineClickSpan(action, this, text, spanText)

        // Every occurrence of spanText becomes ^1, and expandTemplate puts the same clickable copy
        // in each one; if spanText is absent, the text shows without a link.
        val original = text.replace(spanText, "^1")
        val newStr = SpannableString(spanText).apply {
            setSpan(clickableSpan, 0, length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        }
        this.text = TextUtils.expandTemplate(original, newStr)
        // Without this movement method, taps never reach the span's onClick.
        movementMethod = LinkMovementMethod.getInstance()
    }


    /**
     * Spannable class to show clickable Underlined Text
     * */
    private class UnderlineClickSpan(
        private val action: (() -> Unit)?,
        private val view: TextView,
        private val text: String,
        private val spanText: String
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            widget.cancelPendingInputEvents()
            action?.invoke()
            with(SpanHelper) { view.updateSpan(text, spanText, action) }
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
        }
    }
}
