/*
 * Shows a blocking message as HTML in a text view whose links respond to taps. When no message is
 * given, it falls back to the network error text.
 */
package com.dorravio.android.talrotia.screen.cash_in_out.view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.core.text.HtmlCompat
import app.binding.TormeTorInputBlockerBinding
import com.dorravio.android.talrotia.R
import com.talrotia.library.mq.bs.BSWebAPILinkMovementMethod

class TormeTorInputBlockerView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
): FrameLayout(context, attrs, defStyleAttr) {

    private val blockerBinding = TormeTorInputBlockerBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The movement method is set once here, because setBlockerMessage only replaces the text
        // and keeps this handler.
        blockerBinding.tvContent.movementMethod = BSWebAPILinkMovementMethod.instance
    }

    /**
     * A null or empty message is replaced by the network error string. Either text is then parsed
     * as legacy-mode HTML, so markup in server messages is rendered.
     */
    fun setBlockerMessage(message: String?) {
        blockerBinding.tvContent.text = HtmlCompat.fromHtml(
            message?.takeIf(String::isNotEmpty)
                ?: blockerBinding.tvContent.context.getString(R.string.cash_in_out_network_error),
            HtmlCompat.FROM_HTML_MODE_LEGACY
        )
    }
}
