/*
 * A labelled horizontal bar for a percentage from 0 to 100. A value bar and an empty bar share a
 * LinearLayout row by weight, with the formatted percentage shown as text. setValue updates the
 * text and calls setBar to resize both parts, while setColor tints the title, value text and bar.
 * XML attributes supply the starting title, color and value at construction.
 */
package com.dorravio.android.talrotia.page.market.industry.adui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.StringUtil
import databinding.MarketIndustryAduiBarBinding
import graphics.DrawableTints
import resources.Styleables

class MarketIndustryAduiBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding =
        MarketIndustryAduiBarBinding.inflate(
            LayoutInflater.from(context),
            this,
            true,
        )

    private var color = Color.BLACK

    /**
     * The two weights always add up to 1. For example, 25 gives an empty weight of 0.75 and a
     * value weight of 0.25. Null, negative or above-100 input gives weights 1 and 0, which shows
     * an empty bar.
     */
    private fun setBar(ratio: Float?) {
        val (emptyWeight, valueWeight) = if (ratio == null || ratio < 0f || ratio > 100f) {
            1f to 0f
        } else {
            (1f - ratio / 100f) to ratio / 100f
        }
        binding.emptyBar.layoutParams.also {
            // The weight is only changed when the params are LinearLayout params; other params are
            // assigned back unchanged.
            if (it is LinearLayout.LayoutParams) it.weight = emptyWeight
        }.also {
            // Assigning the params back, instead of only changing them, makes the view request a
            // new layout so the new weight takes effect.
            binding.emptyBar.layoutParams = it
        }
        binding.valueBar.layoutParams.also {
            if (it is LinearLayout.LayoutParams) it.weight = valueWeight
        }.also {
            binding.valueBar.layoutParams = it
        }
    }

    init {
        runCatching {
            val attributes = context.obtainStyledAttributes(
                attrs,
                Styleables.MarketIndustryAduiBarView,
                defStyleAttr,
                0,
            )
            // styleable indices: 0 is the value, 1 the title, 2 the color
            binding.titleText.text = attributes.getText(
                1,
            )?.toString() ?: binding.titleText.text
            setColor(
                runCatching {
                    // a missing color falls back to black
                    if (!attributes.hasValue(2)) {
                        throw Exception()
                    }
                    attributes.getColor(2, Color.BLACK)
                }.getOrNull() ?: Color.BLACK
            )
            // An absent value attribute reads as -1. setValue treats that as out of range, so it
            // shows 0.0% and an empty bar.
            setValue(
                attributes.getFloat(0, -1f)
            )
            attributes.recycle()
        }
    }

    fun setColor(color: Int) {
        this.color = color
        binding.titleText.setTextColor(color)
        binding.valueText.setTextColor(color)
        // Each call loads the bar drawable again and tints it with the color before setting it as
        // the background.
        binding.valueBar.background = ContextCompat.getDrawable(
            context,
            R.drawable.background_market_industry_adui_detail_bar,
        )?.also {
            DrawableTints.setTint(it, color)
        }
    }

    fun setValue(value: Float?) {
        // Out-of-range or null input shows 0.0%. In-range values go through
        // StringUtil.formatRoundNumber with 1 as its second argument and get a percent sign
        // appended.
        binding.valueText.text = if (value == null || value < 0f || value > 100f) {
            "0.0%"
        } else {
            "${StringUtil.formatRoundNumber(value, 1)}%"
        }
        setBar(value)
    }
}
