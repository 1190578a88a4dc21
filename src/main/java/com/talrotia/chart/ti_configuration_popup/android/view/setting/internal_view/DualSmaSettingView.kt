/*
 * Shows a settings panel with two period fields and a show-SMA checkbox, and converts between
 * those widgets and a WillPrState. The binding inflated at construction holds every widget. The
 * init block chains the two fields through DelegateTag values and routes their focus and click
 * events to this view. internalSetChartStyle recolors the widgets, isDataValid checks both
 * periods, and the state getter and setter copy values between the widgets and the state.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.ChartTiConfigurationSettingWillBinding
import app.indicator.state.WillPrState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

class DualSmaSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<WillPrState>(context, attrs, defStyleAttr) {

    /**
     * Declared before the init block, so it is already inflated and attached to this view when
     * init uses its widgets.
     */
    private val binding: ChartTiConfigurationSettingWillBinding = ChartTiConfigurationSettingWillBinding.inflate(LayoutInflater.from(context), this, true)

    init {

        binding.apply {
            // The tags link etWillIntervals to etWillSma, and etWillSma's null tag ends the chain.
            etWillIntervals.tag = DelegateTag(etWillSma)
            etWillSma.tag = DelegateTag(null)
            etWillIntervals.onFocusChangeListener = this@DualSmaSettingView
            etWillSma.onFocusChangeListener = this@DualSmaSettingView
            etWillIntervals.setOnClickListener(this@DualSmaSettingView)
            etWillSma.setOnClickListener(this@DualSmaSettingView)

            tvShowSma.setDelegateView(cbWillShowSma)

            hideSoftInput(etWillIntervals, etWillSma)
            clearFocus()
        }
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also { s ->
            binding.apply {
                root.setBackgroundColor(s.backgroundColor)

                tvTitle.setTextColor(s.titleColor)
                tvIntervals.setTextColor(s.textColor)
                tvSmaIntervals.setTextColor(s.textColor)
                etWillIntervals.setTextColor(s.textColor)
                etWillIntervals.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)}
                etWillSma.setTextColor(s.textColor)
                etWillSma.background?.let { it.colorFilter = PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)}

                tvShowSma.setTextColor(s.textColor)
                // A checkbox drawable takes precedence, and the tint is applied only when the
                // style has no drawable; when both are null, the checkbox keeps its look.
                s.checkBoxDrawable?.also { b ->
                    cbWillShowSma.setButtonDrawable(b)
                }?:run {
                    s.checkBoxTint?.also { t ->
                        CompoundButtonCompat.setButtonTintList(cbWillShowSma, t)
                    }
                }
            }
        }
    }

    override fun isDataValid(): Boolean {
        val range = intArrayOf(1, 9999)
        // Because && stops at the first failure, etWillSma is not checked when etWillIntervals
        // fails.
        return checkInt(binding.etWillIntervals, range) &&
                checkInt(binding.etWillSma, range)
    }

    override var state: WillPrState?
        get() = binding.let {
            // Starts from a default state rather than the last one set, so properties with no
            // widget here keep their default values. Text such as "" or "12a" gives null from
            // toIntOrNull and keeps the default period, while "0" is taken as 0 because no range
            // check happens here.
            WillPrState.factory.getDefault().let { s ->
                s.timePeriod = it.etWillIntervals.text?.toString()?.toIntOrNull()?:s.timePeriod
                s.timePeriodSMA = it.etWillSma.text?.toString()?.toIntOrNull()?:s.timePeriodSMA
                s.isShowSMA = it.cbWillShowSma.isChecked
                s
            }
        }

        set(value) {
            // A null state leaves the fields as they are; each field gets the value the getter reads
            // back from it.
            value?.let { s ->
                binding.etWillIntervals.setText(s.timePeriod.toString())
                binding.etWillSma.setText(s.timePeriodSMA.toString())
                binding.cbWillShowSma.isChecked = s.isShowSMA
            }
        }
}
