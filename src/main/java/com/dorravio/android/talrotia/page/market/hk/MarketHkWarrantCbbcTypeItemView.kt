/*
 * A list item that shows a name next to a color swatch. Both start from XML attributes read at
 * construction, and setColor can change the swatch later. The name is only overwritten when the
 * attribute is present, so otherwise the layout's text stays.
 */
package com.dorravio.android.talrotia.page.market.hk

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import databinding.MarketHkWarrantCbbcTypeItemBinding
import resources.Styleables

class MarketHkWarrantCbbcTypeItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
        MarketHkWarrantCbbcTypeItemBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

    init {
        // If any step of reading the attributes throws, the rest of this block is skipped and the
        // layout's own values remain.
        runCatching {
            val attributes = context.obtainStyledAttributes(
                attrs,
                Styleables.MarketHkWarrantCbbcTypeItemView,
                defStyleAttr,
                0,
            )
            // styleable indices: 0 is the name, 1 the color
            attributes.getString(0)?.let { binding.nameText.text = it }
            setColor(
                runCatching {
                    // a missing color falls back to black
                    if (!attributes.hasValue(1)) {
                        // Throwing makes the inner runCatching return null, which the elvis then
                        // turns into Color.BLACK.
                        throw Exception()
                    }
                    attributes.getColor(
                        1,
                        Color.BLACK,
                    )
                }.getOrNull() ?: Color.BLACK,
            )
            attributes.recycle()
        }
    }

    fun setColor(color: Int) {
        binding.colorView.setBackgroundColor(color)
    }
}
