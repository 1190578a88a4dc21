/*
 * Shows a titled horizontal bar whose filled part and percent label follow a value from 0 to 100,
 * drawn in one tint color. XML attributes supply the title, color and starting value. setValue
 * updates the label and passes the same value to setBar, which splits LinearLayout weights between
 * valueBar and remainderBar. Setting color retints both texts and swaps in a freshly tinted bar
 * background.
 */
package com.dorravio.android.talrotia.screen.market.parts.industry.adui

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import app.binding.MarketIndustryAduiBarBinding
import com.dorravio.android.talrotia.R
import com.talrotia.library.android.util.StringUtil
import androidx.core.content.ContextCompat
import androidx.core.graphics.drawable.DrawableCompat

class MarketIndustryAduiBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    val binding: MarketIndustryAduiBarBinding =
        MarketIndustryAduiBarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * The setter fetches the bar drawable again on each assignment and tints it; a null drawable
     * leaves valueBar with no background.
     */
    var color: Int = Color.BLACK
        set(value) {
            field = value
            binding.titleText.setTextColor(value)
            binding.valueText.setTextColor(value)
            ContextCompat.getDrawable(context, R.drawable.background_market_industry_adui_detail_bar).apply {
                this?.let { DrawableCompat.setTint(it, value) }
            }.let {
                binding.valueBar.background = it
            }
        }

    init {
        runCatching {
            context.obtainStyledAttributes(
                attrs,
                R.styleable.MarketIndustryAduiBarView,
                defStyleAttr,
                0
            ).apply {
                binding.titleText.text = getText(1).toString()
                // Throwing when the attribute is absent makes getOrElse pick black, the same
                // result as a missing color.
                color = runCatching {
                    if (hasValue(2)) {
                        getColor(2, Color.BLACK)
                    } else {
                        throw Exception()
                    }
                }.getOrElse { Color.BLACK }
                // The default of -1 is outside 0..100, so a layout without the value attribute
                // shows 0.0% and an empty bar.
                setValue(getFloat(0, -1f))
            }.recycle()
        }
    }

    private fun setBar(value: Float?) {
        // Example: 40 gives a percentage of 0.4, so remainderBar gets weight 0.6 and valueBar gets
        // 0.4; null, -1 or 120 give weights 1 and 0.
        val (bar1, bar2) = if (value == null || value !in 0f..100f) {
            1f to 0f
        } else {
            val percentage = value / 100f
            (1 - percentage) to percentage
        }
        binding.remainderBar.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.weight = bar1
            // Assigning the params back makes the view request a new layout, so the changed weight
            // takes effect.
            layoutParams = layoutParams
        }
        binding.valueBar.apply {
            (layoutParams as? LinearLayout.LayoutParams)?.weight = bar2
            layoutParams = layoutParams
        }
    }

    fun setValue(value: Float?) {
        binding.valueText.text = if (value == null || value !in 0f..100f) {
            "0.0%"
        } else {
            StringUtil.formatRoundNumber(value, 1) + "%"
        }
        setBar(value)
    }
}
