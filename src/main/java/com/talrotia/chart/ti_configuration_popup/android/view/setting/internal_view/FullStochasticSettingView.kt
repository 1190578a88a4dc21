/*
 * Edits the K and D periods of an StcSlowState through two EditTexts. The state getter starts from
 * StcSlowState.defaults.getDefault() and overlays each field whose text parses as an integer. The
 * setter writes a non-null state into the fields. Setup links the K field to the D field through
 * its tag, forwards clicks and focus gains to the base handlers, turns off keyboard-on-focus and
 * clears focus.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.StclSettingBinding
import app.indicator.state.StcSlowState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

/**
 * 慢速隨機指標 參數設定 View
 */
class FullStochasticSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseTiSettingView<StcSlowState>(context, attrs, defStyleAttr) {

    private val binding = StclSettingBinding.inflate(LayoutInflater.from(context), this, true)

    override var state: StcSlowState?
        get() {
            val result = StcSlowState.defaults.getDefault()
            // Empty or non-integer text, such as "" or "3.5", keeps the default period. The getter
            // never returns null.
            result.timePeriodK = binding.etStclKIntervals.text?.toString()?.toIntOrNull() ?: result.timePeriodK
            result.timePeriodD = binding.etStclDIntervals.text?.toString()?.toIntOrNull() ?: result.timePeriodD
            return result
        }
        set(value) {
            // A null state is ignored.
            value?.also {
                binding.etStclKIntervals.setText(it.timePeriodK.toString())
                binding.etStclDIntervals.setText(it.timePeriodD.toString())
            }
        }


    init {
        // The K field's tag wraps the D field; D, the last field, wraps null.
        binding.etStclKIntervals.tag = DelegateTag(binding.etStclDIntervals)
        binding.etStclDIntervals.tag = DelegateTag(null)

        binding.etStclKIntervals.onFocusChangeListener = this
        binding.etStclDIntervals.onFocusChangeListener = this
        binding.etStclKIntervals.setOnClickListener(this)
        binding.etStclDIntervals.setOnClickListener(this)

        hideSoftInput(binding.etStclKIntervals, binding.etStclDIntervals)
        clearFocus()
    }


    /**
     * Applies only for a non-null style. A field's background gets a MULTIPLY filter with
     * editTextBackgroundColor when it has one.
     */
    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also { s ->
            binding.root.setBackgroundColor(s.backgroundColor)
            //theme
            binding.tvTitle.setTextColor(s.titleColor)
            binding.tvSk.setTextColor(s.textColor)
            binding.tvSd.setTextColor(s.textColor)
            binding.etStclKIntervals.setTextColor(s.textColor)
            binding.etStclDIntervals.setTextColor(s.textColor)
            binding.etStclKIntervals.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etStclDIntervals.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isDataValid(): Boolean {
        // K is checked first, and D only if K passes; both must be within 1..9999 inclusive.
        val range = intArrayOf(1, 9999)
        return checkInt(binding.etStclKIntervals, range) && checkInt(binding.etStclDIntervals, range)
    }
}
