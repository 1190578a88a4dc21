/*
 * Provides a settings panel that edits an RsiState: a main time period, an SMA time period and a
 * checkbox for showing the SMA. Init chains the main period field to the SMA field through
 * EditTextTag, sends focus changes and clicks to this view and pairs the label with its checkbox.
 * setState fills the widgets, isDataValid bounds both periods, and getState rebuilds a state from
 * the widgets on top of RsiState defaults.
 */
package app.indicator.ui

import app.indicator.state.RsiState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.databinding.SmaBinding
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag

class SmaSettingsView constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : BaseTiInputView<RsiState>(context, attrs, defStyle) {

    @JvmField
    val binding = SmaBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // etTimePeriod's tag leads to etTimePeriodSma, whose null tag ends the chain.
        binding.etTimePeriod.apply {
            tag = EditTextTag(binding.etTimePeriodSma)
            onFocusChangeListener = this@SmaSettingsView
            setOnClickListener(this@SmaSettingsView)
        }
        binding.etTimePeriodSma.apply {
            tag = EditTextTag(null)
            onFocusChangeListener = this@SmaSettingsView
            setOnClickListener(this@SmaSettingsView)
        }
        // The label gets the checkbox as its delegateView, pairing the two.
        binding.tvShowSma.delegateView = binding.cbShowSma
        hideSoftInput(binding.etTimePeriod, binding.etTimePeriodSma)
        clearFocus()
    }

    override fun internalSetChartStyle(style: TiConfigurationPopupSettingContentStyle?) {
        if (null != style) {

            binding.root.setBackgroundColor(style.backgroundColor)

            binding.tvTitle.setTextColor(style.titleColor)
            binding.tvTimePeriod.setTextColor(style.textColor)
            binding.tvTimePeriodSma.setTextColor(style.textColor)
            binding.etTimePeriod.setTextColor(style.textColor)
            binding.etTimePeriodSma.setTextColor(style.textColor)
            binding.etTimePeriod.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )
            binding.etTimePeriodSma.background?.colorFilter = PorterDuffColorFilter(
                style.editTextBackgroundColor,
                PorterDuff.Mode.MULTIPLY
            )

            binding.tvShowSma.setTextColor(style.textColor)
            // The drawable wins when present; the tint list is used only when checkBoxDrawable is
            // null, and nothing changes if both are null.
            style.checkBoxDrawable?.let {
                binding.cbShowSma.setButtonDrawable(it)
            } ?: run {
                style.checkBoxTint?.let{
                    CompoundButtonCompat.setButtonTintList(binding.cbShowSma, it)
                }
            }
        }
    }

    /**
     * Both periods are checked against 1 and 9999; the SMA period is checked only if the main
     * period passes.
     */
    override fun isDataValid(): Boolean {
        val rangeOfValue = intArrayOf(1, 9999)
        return checkInt(binding.etTimePeriod, rangeOfValue) && checkInt(binding.etTimePeriodSma, rangeOfValue)
    }

    /**
     * Empty or unparsable period text keeps that field's default, for example "" keeps timePeriod
     * from getDefault(); the checkbox state is always copied as is.
     */
    override fun getState(): RsiState {
        return RsiState.getDefault().apply {
            timePeriod = binding.etTimePeriod.text?.toString()?.toIntOrNull() ?: timePeriod
            timePeriodSMA = binding.etTimePeriodSma.text?.toString()?.toIntOrNull() ?: timePeriodSMA
            isShowSMA = binding.cbShowSma.isChecked
        }
    }

    /**
     * A null state leaves the fields and checkbox untouched.
     */
    override fun setState(state: RsiState?) {
        if (state != null) {
            binding.etTimePeriod.setText(state.timePeriod.toString())
            binding.etTimePeriodSma.setText(state.timePeriodSMA.toString())
            binding.cbShowSma.isChecked = state.isShowSMA
        }
    }

}
