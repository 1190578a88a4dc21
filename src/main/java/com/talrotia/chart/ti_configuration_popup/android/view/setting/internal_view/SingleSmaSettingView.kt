/*
 * Shows a settings panel with one period field and a show-SMA checkbox, and converts between them
 * and a VolState. The binding inflated at construction holds the widgets. The init block routes
 * the field's focus and clicks to this view, internalSetChartStyle recolors the widgets,
 * isDataValid checks the period, and the state getter and setter copy the period and the flag.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.ChartTiConfigurationSettingVolBinding
import app.indicator.state.VolState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class SingleSmaSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<VolState>(context, attrs, defStyleAttr) {

    private val binding: ChartTiConfigurationSettingVolBinding = ChartTiConfigurationSettingVolBinding.inflate(LayoutInflater.from(context), this, true)

    init {

        binding.apply {
            // This field gets a null DelegateTag, as the last field in the other setting views
            // does, since there is no other field to link to.
            etVolIntervals.tag = DelegateTag(null)
            etVolIntervals.onFocusChangeListener = this@SingleSmaSettingView
            etVolIntervals.setOnClickListener(this@SingleSmaSettingView)

            tvShowSma.setDelegateView(cbVolShowSma)

            hideSoftInput(etVolIntervals)
            clearFocus()
        }
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also { s ->
            binding.apply {
                root.setBackgroundColor(s.backgroundColor)

                tvTitle.setTextColor(s.titleColor)
                tvIntervals.setTextColor(s.textColor)
                etVolIntervals.setTextColor(s.textColor)
                etVolIntervals.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)}

                tvShowSma.setTextColor(s.textColor)
                s.checkBoxDrawable?.also { b ->
                    cbVolShowSma.setButtonDrawable(b)
                }?:run {
                    // The tint is used only when checkBoxDrawable is null; when both are null, the
                    // checkbox is left as it is.
                    s.checkBoxTint?.also { t ->
                        CompoundButtonCompat.setButtonTintList(cbVolShowSma, t)
                    }
                }
            }
        }
    }

    override fun isDataValid(): Boolean {
        // Uses the same bounds, 1 and 9999, as the other setting views.
        return checkInt(binding.etVolIntervals, intArrayOf(1, 9999))
    }

    override var state: VolState?
        get() = binding.let {
            // Text "7" gives timePeriodSMA = 7, while blank or non-numeric text keeps the default
            // period. Other properties come from the default, not from the last state set.
            VolState.factory.getDefault().let { s ->
                s.timePeriodSMA = it.etVolIntervals.text?.toString()?.toIntOrNull()?:s.timePeriodSMA
                s.isShowSMA = it.cbVolShowSma.isChecked
                s
            }
        }

        set(value) {
            // A null value leaves both the field and the checkbox unchanged.
            value?.let { s ->
                binding.etVolIntervals.setText(s.timePeriodSMA.toString())
                binding.cbVolShowSma.isChecked = s.isShowSMA
            }
        }
}
