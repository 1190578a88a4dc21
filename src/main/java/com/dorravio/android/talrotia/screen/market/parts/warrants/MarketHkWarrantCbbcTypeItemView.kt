/*
 * A FrameLayout that inflates its own layout and fills it from XML attributes: index 0 of its
 * styleable array becomes the label text, and index 1 becomes the background color of the color
 * swatch. setColor can repaint the swatch later.
 */
package com.dorravio.android.talrotia.screen.market.parts.warrants

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import databinding.MarketHkWarrantCbbcTypeItemBinding
import com.dorravio.android.talrotia.R

class MarketHkWarrantCbbcTypeItemView @JvmOverloads constructor(
        context: Context,
        attrs: AttributeSet? = null,
        defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Kotlin runs property initializers and init blocks in declaration order, so the binding is
     * inflated and attached to this view before the attribute reading below uses it.
     */
    val binding: MarketHkWarrantCbbcTypeItemBinding =
            MarketHkWarrantCbbcTypeItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        try {
            val a = context.obtainStyledAttributes(
                    attrs,
                    R.styleable.MarketHkWarrantCbbcTypeItemView,
                    defStyleAttr,
                    0
            )
            binding.textView.text = "${a.getString(0)}"

            // Falls back to black when no color attribute is given
            try {
                // Throwing here sends a missing attribute down the same catch path as a failing
                // getColor, so both cases end in one fallback.
                if (!a.hasValue(1)) throw Exception()
                setColor(a.getColor(1, Color.BLACK))
            } catch (e: Throwable) {
                setColor(Color.BLACK)
            }

            a.recycle()
        } catch (ignored: Throwable) {
            // Attribute errors are ignored; the view keeps its defaults
        }
    }

    fun setColor(color: Int) {
        binding.colorView.setBackgroundColor(color)
    }

}
