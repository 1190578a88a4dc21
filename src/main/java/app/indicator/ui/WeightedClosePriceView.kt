package app.indicator.ui

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.WeightedClosePriceBinding
import app.model.MaState
import app.style.SettingContentStyle

class WeightedClosePriceView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<MaState>(context, attrs, defStyle) {

    @JvmField
    val binding = WeightedClosePriceBinding.inflate(LayoutInflater.from(context), this, true)

    override fun internalSetChartStyle(chartStyle: SettingContentStyle?) {
        if (null != chartStyle) {
            binding.root.setBackgroundColor(chartStyle.backgroundColor)

            binding.tvTitle.setTextColor(chartStyle.titleColor)
            binding.rbWeightedClose.setTextColor(chartStyle.textColor)
            binding.rbClose.setTextColor(chartStyle.textColor)

            chartStyle.radioButtonDrawable?.let {
                binding.rbWeightedClose.setButtonDrawable(it)
                binding.rbClose.setButtonDrawable(it)
            }
        }
    }

    override fun isDataValid(): Boolean {
        return true
    }

    override fun getState(): MaState {
        return MaState.getDefault().apply {
            isUseWeightedClosingPrice = binding.rbWeightedClose.isChecked
        }
    }

    override fun setState(state: MaState?) {
        if (state != null && state.isUseWeightedClosingPrice) {
            binding.rbWeightedClose.isChecked = true
            binding.rbClose.isChecked = false
        } else {
            binding.rbWeightedClose.isChecked = false
            binding.rbClose.isChecked = true
        }
    }

}
