/*
 * Edits the two periods and the diff value of a MACDState through three integer fields. The setter
 * writes all three as text. isDataValid checks them in order against the pair 1 and 9999. The
 * getter parses each field onto a fresh default state and keeps the default for text that does not
 * parse. Init chains the fields through their tags, from the first period to the second to the
 * diff, then sets the focus and click listeners and the soft-input handling for all three.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.MacdSettingBinding
import app.indicator.state.MACDState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class TwoPeriodDiffSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTiSettingView<MACDState>(context, attrs, defStyleAttr) {

    private val viewBinding = MacdSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Each tag names the next field, first period to second to diff, and the diff field's
        // empty tag ends the sequence; a field added here needs its own place in this chain.
        viewBinding.etMacdOne.tag = DelegateTag(viewBinding.etMacdTwo)
        viewBinding.etMacdTwo.tag = DelegateTag(viewBinding.etMacdDiff)
        viewBinding.etMacdDiff.tag = DelegateTag()
        viewBinding.etMacdOne.onFocusChangeListener = this
        viewBinding.etMacdTwo.onFocusChangeListener = this
        viewBinding.etMacdDiff.onFocusChangeListener = this
        viewBinding.etMacdOne.setOnClickListener(this)
        viewBinding.etMacdTwo.setOnClickListener(this)
        viewBinding.etMacdDiff.setOnClickListener(this)
        hideSoftInput(viewBinding.etMacdOne, viewBinding.etMacdTwo, viewBinding.etMacdDiff)
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also {
            viewBinding.root.setBackgroundColor(it.backgroundColor)
            viewBinding.tvTitle.setTextColor(it.titleColor)
            viewBinding.tvMacd1.setTextColor(it.textColor)
            viewBinding.tvMacd2.setTextColor(it.textColor)
            viewBinding.tvDiff.setTextColor(it.textColor)
            viewBinding.etMacdOne.setTextColor(it.textColor)
            viewBinding.etMacdTwo.setTextColor(it.textColor)
            viewBinding.etMacdDiff.setTextColor(it.textColor)
            // Each field background is multiplied by the style colour, which keeps its shape; a
            // null background is skipped.
            viewBinding.etMacdOne.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            viewBinding.etMacdTwo.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            viewBinding.etMacdDiff.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isDataValid(): Boolean {
        val range = intArrayOf(1, 9999)
        // The checks run first period, second period, diff, and && stops at the first failure, so
        // later fields are not checked then; no check compares the two periods with each other.
        return checkInt(viewBinding.etMacdOne, range) &&
                checkInt(viewBinding.etMacdTwo, range) &&
                checkInt(viewBinding.etMacdDiff, range)
    }

    override var state: MACDState?
        get() {
            // Example: the texts "12", "" and "9" give timePeriod1 12, timePeriod2 from the
            // default state and diff 9.
            return MACDState.getDefault().apply {
                timePeriod1 = viewBinding.etMacdOne.text?.toString()?.toIntOrNull() ?: timePeriod1
                timePeriod2 = viewBinding.etMacdTwo.text?.toString()?.toIntOrNull() ?: timePeriod2
                diff = viewBinding.etMacdDiff.text?.toString()?.toIntOrNull() ?: diff
            }
        }

        set(value) {
            // A null value leaves all three fields unchanged.
            value?.also {
                viewBinding.etMacdOne.setText(it.timePeriod1.toString())
                viewBinding.etMacdTwo.setText(it.timePeriod2.toString())
                viewBinding.etMacdDiff.setText(it.diff.toString())
            }
        }
}
