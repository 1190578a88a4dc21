/*
 * Edits an RsiState through two integer fields, the time period and the SMA period, and a checkbox
 * for showing the SMA. The setter writes the state into the widgets. isDataValid holds both
 * integers to the pair 1 and 9999. The getter rebuilds a state from a fresh default with the
 * parsed values laid over it. Init wires tags and focus and click listeners for the two fields,
 * and hands the checkbox to its label through setDelegateView.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.RsiSettingBinding
import app.indicator.state.RsiState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class PeriodSmaSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTiSettingView<RsiState>(context, attrs, defStyleAttr) {

    private val viewBinding = RsiSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The period field's tag names the SMA field, and the SMA field's empty tag ends the
        // sequence.
        viewBinding.etRsiIntervals.tag = DelegateTag(viewBinding.etRsiSmaIntervals)
        viewBinding.etRsiSmaIntervals.tag = DelegateTag()
        viewBinding.etRsiIntervals.onFocusChangeListener = this
        viewBinding.etRsiSmaIntervals.onFocusChangeListener = this
        viewBinding.etRsiIntervals.setOnClickListener(this)
        viewBinding.etRsiSmaIntervals.setOnClickListener(this)
        // The label text view gets the checkbox as its delegate view; the style code colours this
        // label, while the checkbox itself only gets a drawable or a tint.
        viewBinding.tvShowSma.setDelegateView(viewBinding.cbRsiShowSma)
        hideSoftInput(viewBinding.etRsiIntervals, viewBinding.etRsiSmaIntervals)
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also {
            viewBinding.root.setBackgroundColor(it.backgroundColor)
            viewBinding.tvTitle.setTextColor(it.titleColor)
            viewBinding.tvIntervals.setTextColor(it.textColor)
            viewBinding.tvSmaIntervals.setTextColor(it.textColor)
            viewBinding.etRsiIntervals.setTextColor(it.textColor)
            viewBinding.etRsiSmaIntervals.setTextColor(it.textColor)
            viewBinding.etRsiIntervals.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            viewBinding.etRsiSmaIntervals.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            viewBinding.tvShowSma.setTextColor(it.textColor)
            // A style drawable takes priority: the run branch executes only when checkBoxDrawable
            // is null, and then applies checkBoxTint if that is set; with neither, the checkbox
            // keeps its layout look.
            it.checkBoxDrawable?.also { drawable ->
                viewBinding.cbRsiShowSma.setButtonDrawable(drawable)
            } ?: run {
                it.checkBoxTint?.also { tint -> CompoundButtonCompat.setButtonTintList(viewBinding.cbRsiShowSma, tint) }
            }
        }
    }

    override fun isDataValid(): Boolean {
        // One array is passed to both checks, so the two fields share the bounds 1 and 9999.
        val range = intArrayOf(1, 9999)
        return checkInt(viewBinding.etRsiIntervals, range) && checkInt(viewBinding.etRsiSmaIntervals, range)
    }

    override var state: RsiState?
        get() {
            return RsiState.getDefault().apply {
                // Text that is empty or not an integer, such as "14.5", falls back to the default
                // period; the checkbox has no such fallback and is always read as it stands.
                timePeriod = viewBinding.etRsiIntervals.text?.toString()?.toIntOrNull() ?: timePeriod
                timePeriodSMA = viewBinding.etRsiSmaIntervals.text?.toString()?.toIntOrNull() ?: timePeriodSMA
                isShowSMA = viewBinding.cbRsiShowSma.isChecked
            }
        }

        set(value) {
            // A null state changes none of the three widgets.
            value?.also {
                viewBinding.etRsiIntervals.setText(it.timePeriod.toString())
                viewBinding.etRsiSmaIntervals.setText(it.timePeriodSMA.toString())
                viewBinding.cbRsiShowSma.isChecked = it.isShowSMA
            }
        }
}
