/*
 * Groups four item views for open, high, low and close, and sends each setter argument to the
 * matching item. Callers update the whole bar in one call, passing arguments in that fixed order.
 */
package com.dorravio.android.talrotia.screen.quote.parts.chart

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import app.binding.QuoteChartOHLCBarBinding

class QuoteChartOHLCBarView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteChartOHLCBarBinding.inflate(LayoutInflater.from(context), this, true)

    /**
     * Each color applies only to an item's value text; the labels keep their own color.
     */
    fun setTextColor(@ColorInt open: Int, @ColorInt high: Int, @ColorInt low: Int, @ColorInt close: Int) {
        binding.openItem.setValueColor(open)
        binding.highItem.setValueColor(high)
        binding.lowItem.setValueColor(low)
        binding.closeItem.setValueColor(close)
    }

    fun setValue(open: String, high: String, low: String, close: String) {
        binding.openItem.setValue(open)
        binding.highItem.setValue(high)
        binding.lowItem.setValue(low)
        binding.closeItem.setValue(close)
    }
}
