/*
 * Inflates one popup menu row and fills its text and icon from styled attributes read during
 * construction.
 */
package com.dorravio.android.talrotia.screen.quote.parts.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import app.binding.QuoteBottomPopMenuItemBinding
import com.dorravio.android.talrotia.R

class QuoteBottomBarPopupMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteBottomPopMenuItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // If the attributes can't be obtained, the row keeps what its layout defines. Text and
        // icon are set in separate runCatching blocks, so a failure in one still lets the other
        // apply and recycle() run.
        runCatching {
            val a = context.obtainStyledAttributes(attrs, R.styleable.QuoteBottomPopMenuItem, defStyleAttr, 0)
            runCatching { binding.textView.text = a.getText(1).toString() }
            runCatching { binding.icon.setImageResource(a.getResourceId(0, -1)) }
            a.recycle()
        }
    }
}
