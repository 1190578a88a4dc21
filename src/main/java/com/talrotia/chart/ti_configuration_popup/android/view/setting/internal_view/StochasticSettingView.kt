/*
 * Edits the K and D periods of an StcFastState through two EditTexts. Reading state overlays
 * integer-parsable field text onto StcFastState.defaults.getDefault(), and writing a non-null
 * state fills both fields. The init block chains the K field to the D field through its tag, sends
 * clicks and focus gains to the base handlers, disables keyboard-on-focus and clears focus.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.StcSettingBinding
import app.indicator.state.StcFastState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

/**
 * 快速隨機指標 參數設定 View
 */
class StochasticSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) :
    BaseTiSettingView<StcFastState>(context, attrs, defStyleAttr) {

    private val binding = StcSettingBinding.inflate(LayoutInflater.from(context), this, true)

    override var state: StcFastState?
        get() {
            val result = StcFastState.defaults.getDefault()
            // Text that does not parse as an Int, such as "" or "7.0", keeps the default value.
            // The returned state is never null.
            result.timePeriodK = binding.etStcKIntervals.text?.toString()?.toIntOrNull() ?: result.timePeriodK
            result.timePeriodD = binding.etStcDIntervals.text?.toString()?.toIntOrNull() ?: result.timePeriodD
            return result
        }
        set(value) {
            // Assigning null leaves both fields as they are.
            value?.also {
                binding.etStcKIntervals.setText(it.timePeriodK.toString())
                binding.etStcDIntervals.setText(it.timePeriodD.toString())
            }
        }


    init {
        // The K field's tag wraps the D field; the D field's tag wraps null.
        binding.etStcKIntervals.tag = DelegateTag(binding.etStcDIntervals)
        binding.etStcDIntervals.tag = DelegateTag(null)

        binding.etStcKIntervals.onFocusChangeListener = this
        binding.etStcDIntervals.onFocusChangeListener = this
        binding.etStcKIntervals.setOnClickListener(this)
        binding.etStcDIntervals.setOnClickListener(this)

        hideSoftInput(binding.etStcKIntervals, binding.etStcDIntervals)
        clearFocus()
    }


    /**
     * Does nothing for a null style. Backgrounds, where present, get a MULTIPLY filter with
     * editTextBackgroundColor.
     */
    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also { s ->
            binding.root.setBackgroundColor(s.backgroundColor)
            //theme
            binding.tvTitle.setTextColor(s.titleColor)
            binding.tvK.setTextColor(s.textColor)
            binding.tvD.setTextColor(s.textColor)
            binding.etStcKIntervals.setTextColor(s.textColor)
            binding.etStcDIntervals.setTextColor(s.textColor)
            binding.etStcKIntervals.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etStcDIntervals.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isDataValid(): Boolean {
        // Validation short-circuits: an invalid K field stops before D is checked, so only one
        // warning appears. Both bounds are inclusive.
        val range = intArrayOf(1, 9999)
        return checkInt(binding.etStcKIntervals, range) && checkInt(binding.etStcDIntervals, range)
    }
}
