/*
 * A spinner label that restyles its text, image and background between a light and a dark look.
 * setStyle uses one color for both the text and the image tint so they always match, while setText
 * only forwards to the text view, so the two calls can come in any order.
 */
package com.dorravio.android.talrotia.chart.view.menu

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout

import com.dorravio.android.talrotia.R

import app.binding.DralaNixSpinnerTextBinding

class BSDralaNixSpinnerText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {
    /**
     * Passing true attaches the inflated layout straight to this FrameLayout, so the binding's
     * views become its children.
     */
    private val binding = DralaNixSpinnerTextBinding.inflate(LayoutInflater.from(context), this, true)

    fun setStyle(isLightStyle: Boolean) {
        val textColor = if (isLightStyle) Color.BLACK else Color.WHITE // Text color

        with(binding) {
            textView.setTextColor(textColor)
            imageView.imageTintList = ColorStateList.valueOf(textColor)

            // The background follows the chosen style
            setBackgroundResource(
                if (isLightStyle) // is classic
                    R.drawable.com_talrotia_quote_small_chart_spinner_bg_classic
                else
                    R.drawable.com_talrotia_quote_small_chart_spinner_bg_dark
            )
        }
    }

    fun setText(text: String?) {
        binding.textView.text = text
    }
}
