/*
 * Shows the acceleration factor and the maximum acceleration factor of a SarState in two text
 * fields, and turns them back into a SarState. The setter writes formatted numbers into the
 * fields. isDataValid checks both fields as doubles. The getter builds a fresh default state and
 * lays over it whatever parses from the fields. Init wires the tags, focus and click listeners and
 * soft-input handling for both fields once, and these are handed to the base view.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.SarSettingBinding
import app.indicator.state.SarState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class AccelerationSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTiSettingView<SarState>(context, attrs, defStyleAttr) {

    /**
     * Inflated with attach set to true, so the layout root becomes a child of this view; every
     * other member reaches its widgets through this binding.
     */
    private val viewBinding = SarSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The AF field's tag names the max factor field and the max field's tag names no field, so
        // the two tags form a two-step sequence that ends at the max field.
        viewBinding.etSarAf.tag = DelegateTag(viewBinding.chartSettingSarMaf, true)
        viewBinding.chartSettingSarMaf.tag = DelegateTag(_focus = true)
        viewBinding.etSarAf.onFocusChangeListener = this
        viewBinding.chartSettingSarMaf.onFocusChangeListener = this
        viewBinding.etSarAf.setOnClickListener(this)
        viewBinding.chartSettingSarMaf.setOnClickListener(this)
        hideSoftInput(viewBinding.etSarAf, viewBinding.chartSettingSarMaf)
        // Called last, after the listeners are attached, so the view starts without a focused
        // field.
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also {
            viewBinding.root.setBackgroundColor(it.backgroundColor)
            viewBinding.tvTitle.setTextColor(it.titleColor)
            viewBinding.tvAf.setTextColor(it.textColor)
            viewBinding.tvMaf.setTextColor(it.textColor)
            viewBinding.etSarAf.setTextColor(it.textColor)
            viewBinding.chartSettingSarMaf.setTextColor(it.textColor)
            // MULTIPLY tints the existing field background with the style colour instead of
            // replacing it; the safe call skips a field that has no background.
            viewBinding.etSarAf.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            viewBinding.chartSettingSarMaf.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isDataValid(): Boolean {
        // Both fields are checked as doubles with null where the integer views pass a range; &&
        // stops at the first failure, so the max field is not checked when AF fails.
        return checkDouble(viewBinding.etSarAf, null) && checkDouble(viewBinding.chartSettingSarMaf, null)
    }

    override var state: SarState?
        get() {
            // The getter starts from the defaults on every call and never reads the value last
            // given to the setter, so text that is empty or not a number, such as "0.0x", keeps
            // the default factor.
            return SarState.getDefault().apply {
                accelerationFactor = viewBinding.etSarAf.text?.toString()?.toDoubleOrNull() ?: accelerationFactor
                maxAccelerationFactor = viewBinding.chartSettingSarMaf.text?.toString()?.toDoubleOrNull() ?: maxAccelerationFactor
            }
        }

        set(value) {
            // A null value leaves both fields as they are.
            value?.also {
                // AF passes 3 and the max factor passes 2 to formatRoundNumber. The getter re-parses the
                // shown text, so reading back gives the formatted value rather than the stored one.
                viewBinding.etSarAf.setText(formatRoundNumber(it.accelerationFactor, 3))
                viewBinding.chartSettingSarMaf.setText(formatRoundNumber(it.maxAccelerationFactor, 2))
            }
        }
}
