/*
 * Shows a panel with a reference price, bid and ask ranges with their titles, a status line and a
 * close button. Every setter writes straight into the inflated binding, so callers pass strings
 * that are already formatted. The close button's first visibility comes from the first styled
 * attribute, and clear() blanks all values and resets both titles.
 */
package com.dorravio.android.talrotia.screen.quote.parts.additional

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.ColorInt
import androidx.annotation.StringRes
import app.binding.QuoteCasPosBinding
import com.dorravio.android.talrotia.R

class QuoteCasPosView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
): FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteCasPosBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // If reading styled attributes throws, a stays null and the null-safe chain yields null;
        // the == true check turns that into false, which hides the close button. When the
        // attributes are readable but this one is unset, the default true shows the button.
        val a = runCatching { context.obtainStyledAttributes(attrs, R.styleable.QuoteCasPosView, defStyleAttr, 0) }.getOrNull()
        setShowCloseButton(runCatching { a?.getBoolean(0, true)}.getOrNull() == true)
        a?.recycle()
    }

    fun setCurrentStatusTextColor(@ColorInt color: Int) {
        binding.valueStatus.setTextColor(color)
    }

    fun setTitles(@StringRes bidTitle: Int, @StringRes askTitle: Int) {
        binding.tvBidPriceRange.setText(bidTitle)
        binding.tvAskPriceRange.setText(askTitle)
    }
    fun setReferencePrice(referencePrice: String?) {
        binding.valueRefPrice.text = referencePrice
    }
    fun setAskPriceRange(range: String?) {
        binding.valueAskPriceRange.text = range
    }
    fun setBidPriceRange(range: String?) {
        binding.valueBidPriceRange.text = range
    }
    fun setCurrentStatus(status: String?) {
        binding.valueStatus.text = status
    }
    /**
     * Each call replaces the click listener set by the previous call.
     */
    fun setOnCloseClickListener(callback: () -> Unit) {
        binding.btnClose.setOnClickListener { callback() }
    }

    fun setShowCloseButton(isShow: Boolean) {
        binding.btnClose.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun clear() {
        binding.valueRefPrice.text = ""
        binding.tvBidPriceRange.setText(R.string.com_talrotia_chart_summary_buy)
        binding.tvAskPriceRange.setText(R.string.com_talrotia_chart_summary_sell)
        binding.valueBidPriceRange.text = ""
        binding.valueAskPriceRange.text = ""
        binding.valueStatus.text = ""
    }

}
