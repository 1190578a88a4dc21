/*
 * Shows one label and value pair in the chart's open, high, low and close bar. The label is fixed
 * from the first styled attribute during construction, and the parent bar sets the value and its
 * color later.
 */
package com.dorravio.android.talrotia.screen.quote.parts.chart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import app.binding.QuoteChartOHLCBarItemBinding
import com.dorravio.android.talrotia.R

class QuoteChartOHLCBarItemView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteChartOHLCBarItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Any failure while reading attributes is swallowed, which leaves the label as the layout
        // defines it.
        runCatching {
            val a = context.obtainStyledAttributes(attrs, R.styleable.QuoteChartOHLCBarItemView, defStyleAttr, 0)
            setLabel(a.getText(0).toString())
            a.recycle()
        }
    }

    fun setLabel(text: String) {
        binding.tvLabel.text = text
    }
    fun setValue(text: String) {
        binding.tvValue.text = text
    }
    fun setValueColor(@ColorInt color: Int) {
        binding.tvValue.setTextColor(color)
    }
}
