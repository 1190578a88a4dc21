/*
 * Shows text in which one substring becomes an underlined clickable link.
 */
package app.chart

import android.text.Spannable
import android.text.SpannableString
import android.text.TextPaint
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.view.View
import android.widget.TextView

object SpanHelper {

    fun TextView.updateSpan(text: String, spanText: String, onSpannableClicked: (()->Unit)?) {
        val span = SpanClickHandler(onSpannableClicked, this, text, spanText)
        // Every occurrence of spanText becomes the ^1 placeholder that expandTemplate fills with
        // the link. If spanText is absent, the text appears without any link.
        val template = text.replace(spanText, "^1")
        val linkText = SpannableString(spanText)
        linkText.setSpan(span, 0, linkText.length, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        this.text = TextUtils.expandTemplate(template, linkText)
        // LinkMovementMethod is required for the ClickableSpan to receive clicks.
        this.movementMethod = LinkMovementMethod.getInstance()
    }

    class SpanClickHandler(
        val onSpannableClicked: (()->Unit)?,
        val view: TextView,
        val text: String,
        val spanText: String
    ) : ClickableSpan() {
        override fun onClick(widget: View) {
            widget.cancelPendingInputEvents()
            onSpannableClicked?.invoke()
            // After the callback runs, the text and a fresh span are rebuilt with the same
            // arguments.
            view.updateSpan(text, spanText, onSpannableClicked)
        }

        override fun updateDrawState(ds: TextPaint) {
            super.updateDrawState(ds)
            ds.isUnderlineText = true
        }
    }

}
