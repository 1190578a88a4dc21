/*
 * Groups four item views for open, high, low and close from an inflated QuoteChartOHLCBarBinding.
 * It forwards values and colours to each item in that fixed order, so a caller sets the whole bar
 * in one call.
 */
package com.talrotia.library.mq.quote.cnapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import u2.QuoteChartOHLCBarBinding

class QuoteChartOHLCBarView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteChartOHLCBarBinding.inflate(LayoutInflater.from(context), this, true)

    fun setTextColor(openColor: Int, highColor: Int, lowColor: Int, closeColor: Int) {
        binding.itemOpen.setValueColor(openColor)
        binding.itemHigh.setValueColor(highColor)
        binding.itemLow.setValueColor(lowColor)
        binding.itemClose.setValueColor(closeColor)
    }

    /**
     * The arguments are positional, so passing high and low in swapped order would show each value
     * under the wrong label.
     */
    fun setValue(open: String, high: String, low: String, close: String) {
        binding.itemOpen.setValue(open)
        binding.itemHigh.setValue(high)
        binding.itemLow.setValue(low)
        binding.itemClose.setValue(close)
    }
}
