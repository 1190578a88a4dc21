/*
 * Shows one label and value pair from an inflated QuoteChartOHLCBarItemBinding. The label can come
 * from the first styleable attribute, while callers set the value and its colour.
 */
package com.talrotia.library.mq.quote.cnapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import l2.Styleables
import u2.QuoteChartOHLCBarItemBinding

class QuoteChartOHLCBarItemView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteChartOHLCBarItemBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Exceptions while reading the attributes are discarded, and the label then stays empty
        // until setLabel is called.
        runCatching {
            val ta = context.obtainStyledAttributes(attrs, Styleables.QuoteChartOHLCBarItemView, defStyleAttr, 0)
            ta.getText(0)?.let { setLabel(it.toString()) }
            ta.recycle()
        }
    }

    fun setLabel(label: String) {
        binding.tvLabel.text = label
    }

    fun setValue(value: String) {
        binding.tvValue.text = value
    }

    fun setValueColor(color: Int) {
        binding.tvValue.setTextColor(color)
    }
}
