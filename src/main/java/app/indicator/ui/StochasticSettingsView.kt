/*
 * Provides the settings panel for an StcFastState with two integer inputs, the K and D time
 * periods. Init chains the K field to the D field through EditTextTag and sends focus changes and
 * clicks to this view. setState writes both periods as text, isDataValid bounds them, and getState
 * parses them back over StcFastState defaults.
 */
package app.indicator.ui

import app.indicator.state.StcFastState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.StochasticBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

class StochasticSettingsView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<StcFastState>(context, attrs, defStyle) {

    @JvmField
    val binding = StochasticBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The K field's tag points to the D field, and the D field's null tag ends the chain.
        binding.etTimePeriodK.apply {
            tag = EditTextTag(binding.etTimePeriodD)
            onFocusChangeListener = this@StochasticSettingsView
            setOnClickListener(this@StochasticSettingsView)
        }
        binding.etTimePeriodD.apply {
            tag = EditTextTag(null)
            onFocusChangeListener = this@StochasticSettingsView
            setOnClickListener(this@StochasticSettingsView)
        }
        hideSoftInput(binding.etTimePeriodK, binding.etTimePeriodD)
        clearFocus()
    }

    /**
     * Recolours the title, labels and fields and multiplies each field's background by the style
     * colour; a null style changes nothing.
     */
    override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (null != style) {
            binding.root.setBackgroundColor(style.backgroundColor)

            binding.tvTitle.setTextColor(style.titleColor)
            binding.tvTimePeriodK.setTextColor(style.textColor)
            binding.tvTimePeriodD.setTextColor(style.textColor)
            binding.etTimePeriodK.setTextColor(style.textColor)
            binding.etTimePeriodD.setTextColor(style.textColor)
            binding.etTimePeriodK.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.etTimePeriodD.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * Both fields go through checkInt with 1 and 9999; the D field is checked only if the K field
     * passes.
     */
    override fun isDataValid(): Boolean {
        val rangeOfValue = intArrayOf(1, 9999)
        return checkInt(binding.etTimePeriodK, rangeOfValue) && checkInt(binding.etTimePeriodD, rangeOfValue)
    }

    /**
     * Each field falls back to its default separately: K text "14" with empty D text gives
     * timePeriodK 14 and the default timePeriodD.
     */
    override fun getState(): StcFastState {
        return StcFastState.getDefault().apply {
            timePeriodK = binding.etTimePeriodK.text?.toString()?.toIntOrNull() ?: timePeriodK
            timePeriodD = binding.etTimePeriodD.text?.toString()?.toIntOrNull() ?: timePeriodD
        }
    }

    /**
     * A null state leaves both fields as they are.
     */
    override fun setState(state: StcFastState?) {
        if (state != null) {
            binding.etTimePeriodK.setText(state.timePeriodK.toString())
            binding.etTimePeriodD.setText(state.timePeriodD.toString())
        }
    }

}
