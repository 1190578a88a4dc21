/*
 * Provides a settings panel for an ObvState that picks between the weighted closing price and the
 * plain close with two radio buttons. There are no text fields, so nothing is wired in init and
 * isDataValid always returns true. setState selects one button and getState reads only the
 * weighted-close button.
 */
package app.indicator.ui

import app.indicator.state.ObvState

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.WeightedClosePriceBinding
import app.style.TiConfigurationPopupSettingContentStyle

class WeightedClosePriceView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<ObvState>(context, attrs, defStyle) {

    @JvmField
    val binding = WeightedClosePriceBinding.inflate(LayoutInflater.from(context), this, true)

    override fun internalSetChartStyle(chartStyle: TiConfigurationPopupSettingContentStyle?) {
        if (null != chartStyle) {
            binding.root.setBackgroundColor(chartStyle.backgroundColor)

            binding.tvTitle.setTextColor(chartStyle.titleColor)
            binding.rbWeightedClose.setTextColor(chartStyle.textColor)
            binding.rbClose.setTextColor(chartStyle.textColor)

            // The radio drawable is applied only when the style supplies one; unlike the checkbox
            // views, there is no tint fallback.
            chartStyle.radioButtonDrawable?.let {
                binding.rbWeightedClose.setButtonDrawable(it)
                binding.rbClose.setButtonDrawable(it)
            }
        }
    }

    override fun isDataValid(): Boolean {
        return true
    }

    override fun getState(): ObvState {
        return ObvState.getDefault().apply {
            // rbClose is not read; plain close is taken to mean that rbWeightedClose is unchecked.
            isUseWeightedClosingPrice = binding.rbWeightedClose.isChecked
        }
    }

    override fun setState(state: ObvState?) {
        // A null state falls through to the else branch and selects plain close, unlike the other
        // views, where null leaves the widgets untouched; each branch sets both buttons
        // explicitly, leaving exactly one checked.
        if (state != null && state.isUseWeightedClosingPrice) {
            binding.rbWeightedClose.isChecked = true
            binding.rbClose.isChecked = false
        } else {
            binding.rbWeightedClose.isChecked = false
            binding.rbClose.isChecked = true
        }
    }

}
