/*
 * Edits a Bollinger band state made of an integer interval and a decimal standard deviation. Both
 * fields are tagged, with the interval's tag naming the deviation field. Both hand their focus and
 * clicks to this view before the keyboard is hidden and focus cleared. Styling recolors labels,
 * text and both field backgrounds. Reading state starts from BBState's defaults and keeps any
 * default whose field does not parse. Writing state fills both fields unless given null.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.BbSettingBinding
import app.indicator.state.BBState
import tag.EditTextDelegateTag
import ui.popup.style.SettingContentStyle

class BollingerSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<BBState>(context, attrs, defStyleAttr) {
    private val binding: BbSettingBinding =
        BbSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The interval's tag names the deviation field. The extra true flag is set only on the
        // deviation field, which is the one decimal input.
        binding.etIntervals.tag = EditTextDelegateTag(binding.etStdDev)
        binding.etStdDev.tag = EditTextDelegateTag(null, true)

        binding.etIntervals.onFocusChangeListener = this
        binding.etStdDev.onFocusChangeListener = this

        binding.etIntervals.setOnClickListener(this)
        binding.etStdDev.setOnClickListener(this)
        super.hideSoftInput(binding.etIntervals, binding.etStdDev)
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        // A null style leaves the current colors in place.
        if (style == null) {
            return
        }

        binding.root.setBackgroundColor(style.backgroundColor)
        binding.tvTitle.setTextColor(style.titleColor)
        binding.tvIntervals.setTextColor(style.textColor)
        binding.tvStdDev.setTextColor(style.textColor)

        binding.etIntervals.setTextColor(style.textColor)
        binding.etStdDev.setTextColor(style.textColor)

        val mRes = binding.etIntervals.background
        // Each field background is tinted separately with MULTIPLY. A missing background is
        // skipped.
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)

        val mSalesRes = binding.etStdDev.background
        mSalesRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    /**
     * && stops at a failed interval check, so checkDouble runs only when the interval passes. The
     * deviation bounds are 0.01 and 10.0.
     */
    override fun isDataValid() =
        checkInt(binding.etIntervals, intArrayOf(1, 9999)) &&
                checkDouble(binding.etStdDev, doubleArrayOf(.01, 10.0))


    override var state: BBState?
        get() =
            BBState.getDefault()
                .apply {
                    val interval = binding.etIntervals.text?.toString()?.toIntOrNull()
                    timePeriod = interval ?: timePeriod

                    // This is parsed as a double, so "2.5" gives 2.5. Empty or non-numeric text
                    // keeps the default deviation.
                    val stdDev = binding.etStdDev.text?.toString()?.toDoubleOrNull()
                    standardDeviation = stdDev ?: standardDeviation
                }
        set(value) {
            value?.let {
                binding.etIntervals.setText(it.timePeriod.toString())
                // The deviation goes through formatRoundNumber with 2 as its argument, while the
                // interval uses plain toString.
                binding.etStdDev.setText(formatRoundNumber(it.standardDeviation, 2))
            }
        }

}
