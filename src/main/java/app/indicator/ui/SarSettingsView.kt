/*
 * Provides the settings panel for a SarState with two decimal inputs, an acceleration factor and a
 * maximum acceleration factor. Init chains the two fields through EditTextTag tags and sends their
 * focus changes and clicks to this view. setState writes formatted values into the fields,
 * isDataValid checks that both parse as doubles, and getState reads them back over the defaults,
 * keeping a default wherever the text does not parse.
 */
package app.indicator.ui

import app.indicator.state.SarState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.databinding.SarBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

class SarSettingsView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<SarState>(context, attrs, defStyle) {

    @JvmField
    val binding = SarBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // The first field's tag points to the maximum field and the last one's to null; both tags
        // pass true, which none of the integer-period views do.
        binding.etAccelerationFactor.apply {
            tag = EditTextTag(binding.etMaxAccelerationFactor, true)
            onFocusChangeListener = this@SarSettingsView
            setOnClickListener(this@SarSettingsView)
        }
        binding.etMaxAccelerationFactor.apply {
            tag = EditTextTag(null, true)
            onFocusChangeListener = this@SarSettingsView
            setOnClickListener(this@SarSettingsView)
        }
        hideSoftInput(binding.etAccelerationFactor, binding.etMaxAccelerationFactor)
        clearFocus()
    }

    override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (null != style) {

            binding.root.setBackgroundColor(style.backgroundColor)

            binding.tvTitle.setTextColor(style.titleColor)
            binding.tvAccelerationFactor.setTextColor(style.textColor)
            binding.tvMaxAccelerationFactor.setTextColor(style.textColor)
            binding.etAccelerationFactor.setTextColor(style.textColor)
            binding.etMaxAccelerationFactor.setTextColor(style.textColor)

            binding.etAccelerationFactor.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.etMaxAccelerationFactor.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
        }
    }

    /**
     * checkDouble receives null instead of a range array, unlike the integer views, which pass 1
     * and 9999.
     */
    override fun isDataValid(): Boolean {
        return checkDouble(binding.etAccelerationFactor, null) && checkDouble(binding.etMaxAccelerationFactor, null)

    }

    override fun getState(): SarState {
        return SarState.getDefault().apply {
            accelerationFactor =
                binding.etAccelerationFactor.text?.toString()?.toDoubleOrNull() ?: accelerationFactor
            maxAccelerationFactor =
                binding.etMaxAccelerationFactor.text?.toString()?.toDoubleOrNull() ?: maxAccelerationFactor

        }
    }

    /**
     * The two values are passed to formatRoundNumber with 3 and 2 respectively; a null state
     * leaves both fields unchanged.
     */
    override fun setState(state: SarState?) {
        if (state != null) {
            binding.etAccelerationFactor.setText(formatRoundNumber(state.accelerationFactor, 3))
            binding.etMaxAccelerationFactor.setText(formatRoundNumber(state.maxAccelerationFactor, 2))
        }
    }

}
