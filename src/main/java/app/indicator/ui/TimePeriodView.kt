/*
 * Provides a one-field settings panel that edits the timePeriod of a RocState. The field's focus
 * changes and clicks go to this view, and setState, isDataValid and getState move that single
 * integer between the state and the text field.
 */
package app.indicator.ui

import app.indicator.state.RocState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.TimePeriodBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

class TimePeriodView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<RocState>(context, attrs, defStyle) {

    @JvmField
    val binding = TimePeriodBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        binding.etTimePeriod.apply {
            // The only field gets a null tag, since no other field follows it.
            tag = EditTextTag(null)
            onFocusChangeListener = this@TimePeriodView
            setOnClickListener(this@TimePeriodView)
        }
        hideSoftInput(binding.etTimePeriod)
        clearFocus()
    }

    override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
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

    /**
     * The bounds 1 and 9999 are applied here only.
     */
    override fun isDataValid(): Boolean {
        return checkInt(binding.etTimePeriod, intArrayOf(1, 9999))
    }

    /**
     * getState applies no range of its own, so "0" yields 0, while empty or non-numeric text keeps
     * the default timePeriod.
     */
    override fun getState(): RocState {
        return RocState.getDefault().apply {
            timePeriod = binding.etTimePeriod.text?.toString()?.toIntOrNull() ?: timePeriod
        }
    }

    override fun setState(state: RocState?) {
        if (state != null) {
            binding.etTimePeriod.setText(state.timePeriod.toString())
        }
    }

}
