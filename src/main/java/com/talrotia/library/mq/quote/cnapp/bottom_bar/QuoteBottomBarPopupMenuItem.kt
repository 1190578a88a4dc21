/*
 * A bottom-bar popup menu entry view that inflates its layout and fills its label and icon from
 * XML attributes.
 */
package com.talrotia.library.mq.quote.cnapp.bottom_bar

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import res.Styleables
import databinding.QuoteBottomBarPopupMenuItemBinding

class QuoteBottomBarPopupMenuItem @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding = QuoteBottomBarPopupMenuItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // If obtaining the attributes fails, the error is swallowed and the inflated layout keeps
        // its defaults.
        runCatching {
            val typedArray = context.obtainStyledAttributes(attrs, Styleables.QuoteBottomPopMenuItem, defStyleAttr, 0)
            // Each setter is wrapped on its own, so a failing label read skips neither the icon
            // nor the recycle below.
            runCatching {
                binding.itemLabel.text = typedArray.getText(1).toString()
            }
            runCatching {
                // Yields -1 when the attribute is absent.
                binding.itemIcon.setImageResource(typedArray.getResourceId(0, -1))
            }
            typedArray.recycle()
        }
    }
}
