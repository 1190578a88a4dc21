package app.indicator.ui

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.TimePeriodBinding
import app.model.MacdState
import app.style.SettingContentStyle
import app.ui.tag.EditTextTag

class TimePeriodView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<MacdState>(context, attrs, defStyle) {

    @JvmField
    val binding = TimePeriodBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.etTimePeriod.apply {
            tag = EditTextTag(null)
            onFocusChangeListener = this@TimePeriodView
            setOnClickListener(this@TimePeriodView)
        }
        hideSoftInput(binding.etTimePeriod)
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        if (null != style) {
            binding.root.setBackgroundColor(style.backgroundColor)
            binding.tvTitle.setTextColor(style.titleColor)
            binding.tvTimePeriod.setTextColor(style.textColor)
            binding.etTimePeriod.setTextColor(style.textColor)
            binding.etTimePeriod.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    override fun isDataValid(): Boolean {
        return checkInt(binding.etTimePeriod, intArrayOf(1, 9999))
    }

    override fun getState(): MacdState {
        return MacdState.getDefault().apply {
            timePeriod = binding.etTimePeriod.text?.toString()?.toIntOrNull() ?: timePeriod
        }
    }

    override fun setState(state: MacdState?) {
        if (state != null) {
            binding.etTimePeriod.setText(state.timePeriod.toString())
        }
    }

}
