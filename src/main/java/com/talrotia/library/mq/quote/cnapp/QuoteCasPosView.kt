/*
 * Shows a reference price, bid and ask titles with their price ranges, a status text and an
 * optional close button, all held in an inflated QuoteCasPosBinding. Callers fill the view through
 * the setters and reset it with clear.
 */
package com.talrotia.library.mq.quote.cnapp

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.widget.FrameLayout
import androidx.annotation.StringRes
import com.dorravio.android.talrotia.R
import l2.Styleables
import u2.QuoteCasPosBinding

class QuoteCasPosView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {

    private val binding = QuoteCasPosBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        val ta = runCatching {
            context.obtainStyledAttributes(attrs, Styleables.QuoteCasPosView, defStyleAttr, 0)
        }.getOrNull()
        // When the attribute is missing, getBoolean returns true and the button is shown. If
        // obtaining the attributes failed, ta is null, the comparison with true is false and the
        // button is hidden.
        val isShowCloseButton = runCatching {
            ta?.getBoolean(0, true)
        }.getOrNull() == true
        setShowCloseButton(isShowCloseButton)
        ta?.recycle()
    }

    /**
     * Empties every text and restores the default buy and sell titles, which undoes any earlier
     * setTitles call.
     */
    fun clear() {
        binding.tvReferencePrice.text = ""
        binding.tvBidTitle.setText(R.string.com_talrotia_chart_summary_buy)
        binding.tvAskTitle.setText(R.string.com_talrotia_chart_summary_sell)
        binding.tvBidPriceRange.text = ""
        binding.tvAskPriceRange.text = ""
        binding.tvCurrentStatus.text = ""
    }

    fun setAskPriceRange(text: String?) {
        binding.tvAskPriceRange.text = text
    }

    fun setBidPriceRange(text: String?) {
        binding.tvBidPriceRange.text = text
    }

    fun setCurrentStatus(text: String?) {
        binding.tvCurrentStatus.text = text
    }

    fun setCurrentStatusTextColor(color: Int) {
        binding.tvCurrentStatus.setTextColor(color)
    }

    /**
     * Each call replaces the previous listener. The clicked view is not passed on to the callback.
     */
    fun setOnCloseClickListener(callback: () -> Unit) {
        binding.btnClose.setOnClickListener { callback() }
    }

    fun setReferencePrice(text: String?) {
        binding.tvReferencePrice.text = text
    }

    fun setShowCloseButton(isShow: Boolean) {
        binding.btnClose.visibility = if (isShow) View.VISIBLE else View.GONE
    }

    fun setTitles(@StringRes bidStringRes: Int, @StringRes askStringRes: Int) {
        binding.tvBidTitle.setText(bidStringRes)
        binding.tvAskTitle.setText(askStringRes)
    }
}
