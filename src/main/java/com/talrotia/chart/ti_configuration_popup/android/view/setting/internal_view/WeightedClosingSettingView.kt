/*
 * Edits one boolean of an ObvState, whether to use the weighted closing price, through two radio
 * buttons. The setter checks exactly one button. The getter reads only the weighted button onto a
 * fresh default state. isDataValid has no text input to reject.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import app.chart.binding.ObvSettingBinding
import app.indicator.state.ObvState
import ui.popup.style.SettingContentStyle

class WeightedClosingSettingView constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : BaseTiSettingView<ObvState>(context, attrs, defStyleAttr) {

    private val viewBinding = ObvSettingBinding.inflate(LayoutInflater.from(context), this, true)

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also {
            viewBinding.root.setBackgroundColor(it.backgroundColor)
            viewBinding.tvTitle.setTextColor(it.titleColor)
            viewBinding.rbObvWcp.setTextColor(it.textColor)
            viewBinding.rbObvCp.setTextColor(it.textColor)
            // The same drawable object is set on both buttons; when the style has no drawable, the
            // buttons keep their layout look.
            it.radioButtonDrawable?.also { drawable ->
                viewBinding.rbObvWcp.setButtonDrawable(drawable)
                viewBinding.rbObvCp.setButtonDrawable(drawable)
            }
        }
    }

    override var state: ObvState?
        get() {
            return ObvState.getDefault().apply {
                // If neither button is checked, this reads false, the same result as choosing the
                // closing price.
                isUseWeightedClosingPrice = viewBinding.rbObvWcp.isChecked
            }
        }

        set(value) {
            // Null and false both go to the else branch, which selects the closing-price button.
            if (value?.isUseWeightedClosingPrice == true) {
                viewBinding.rbObvWcp.isChecked = true
                viewBinding.rbObvCp.isChecked = false
            } else {
                viewBinding.rbObvWcp.isChecked = false
                viewBinding.rbObvCp.isChecked = true
            }
        }

    override fun isDataValid(): Boolean {
        return true
    }
}
