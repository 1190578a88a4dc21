/*
 * Edits the single time period of a RocState through one integer field. The setter writes the
 * period as text, isDataValid bounds it with the pair 1 and 9999, and the getter parses it back
 * onto a fresh default state.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.RocSettingBinding
import app.indicator.state.RocState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class SinglePeriodSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTiSettingView<RocState>(context, attrs, defStyleAttr) {

    private val viewBinding = RocSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // An empty DelegateTag, because there is no following field to name.
        viewBinding.etRocIntervals.tag = DelegateTag()
        viewBinding.etRocIntervals.onFocusChangeListener = this
        viewBinding.etRocIntervals.setOnClickListener(this)
        hideSoftInput(viewBinding.etRocIntervals)
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also {
            viewBinding.root.setBackgroundColor(it.backgroundColor)
            viewBinding.tvTitle.setTextColor(it.titleColor)
            viewBinding.tvIntervals.setTextColor(it.textColor)
            viewBinding.etRocIntervals.setTextColor(it.textColor)
            viewBinding.etRocIntervals.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isDataValid(): Boolean {
        // The getter does not call this check, and for text that does not parse it quietly uses
        // the default period, so reading state without this check gives the default for bad text,
        // for example "abc".
        return checkInt(viewBinding.etRocIntervals, intArrayOf(1, 9999))
    }

    override var state: RocState?
        get() {
            return RocState.getDefault().apply {
                timePeriod = viewBinding.etRocIntervals.text?.toString()?.toIntOrNull() ?: timePeriod
            }
        }

        set(value) {
            // A null value leaves the field unchanged.
            value?.also {
                viewBinding.etRocIntervals.setText(it.timePeriod.toString())
            }
        }

}
