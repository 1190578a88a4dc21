/*
 * Small spinner-style label whose text and light or dark look are set from outside. setStyle
 * changes the text color, the image tint and the background drawable in one call, so the three
 * stay matched.
 */
package com.talrotia.library.chart_lib.view

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import databinding.BSSmallChartSpinnerTextBinding
import resource.R

class BSDralaNixSpinnerText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    private val binding: BSSmallChartSpinnerTextBinding =
        BSSmallChartSpinnerTextBinding.inflate(LayoutInflater.from(context), this, true)

    fun setText(text: String?) {
        binding.c.text = text
    }

    fun setStyle(isLightStyle: Boolean) {
        // Light style uses a black foreground on the classic background, dark style uses white on
        // the dark background; the same color tints both the text and the image.
        val foregroundColor = Color.run { if (isLightStyle) BLACK else WHITE }
        binding.c.setTextColor(foregroundColor)
        binding.b.imageTintList = ColorStateList.valueOf(foregroundColor)
        setBackgroundResource(
            if (isLightStyle) R.drawable.com_talrotia_quote_small_chart_spinner_bg_classic
            else R.drawable.com_talrotia_quote_small_chart_spinner_bg_dark
        )
    }

    companion object

}
