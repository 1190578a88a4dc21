/*
 * Edits the K and D periods of a StcSlowState through two integer fields, with no checkbox.
 * setState writes the periods into the fields, isDataValid requires both to be integers in
 * 1..9999, and getState rebuilds a default state from the text; focus and clicks are routed
 * through the base class.
 */
package app.indicator.ui

import app.indicator.state.StcSlowState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag
import databinding.StochasticInputBinding

/**
 * UI settings for Stochastic.
 */
internal class StochasticInputView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseTiInputView<StcSlowState>(context, attrs, defStyleAttr) {

    /**
     * The K field's tag references the D field, while D's tag holds null; both forward focus and
     * clicks to this view and keep the soft keyboard from opening.
     */
    private val binding =
        StochasticInputBinding.inflate(LayoutInflater.from(context), this, true).apply {
            // EditText pair
            etPeriodK.tag = EditTextTag(etPeriodD)
            etPeriodD.tag = EditTextTag(null)
            etPeriodK.onFocusChangeListener = this@StochasticInputView
            etPeriodD.onFocusChangeListener = this@StochasticInputView
            etPeriodK.setOnClickListener(this@StochasticInputView)
            etPeriodD.setOnClickListener(this@StochasticInputView)
            hideSoftInput(etPeriodK, etPeriodD)
            clearFocus()
        }

    /**
     * A null style leaves every colour unchanged; the edit-field backgrounds are tinted by
     * multiplying with editTextBackgroundColor.
     */
    override fun internalSetChartStyle(value: TiConfigurationPopupSettingContentStyle?) {
        value?.let {
            binding.root.setBackgroundColor(it.backgroundColor)
            binding.tvTitle.setTextColor(it.titleColor)
            binding.tvPeriodKLabel.setTextColor(it.textColor)
            binding.tvPeriodDLabel.setTextColor(it.textColor)
            binding.etPeriodK.setTextColor(it.textColor)
            binding.etPeriodD.setTextColor(it.textColor)
            binding.etPeriodK.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etPeriodD.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        }
    }

    override fun isDataValid(): Boolean {
        val intRange = intArrayOf(1, 9999)
        // K is checked first, and a failure there skips the D check and its warning.
        return checkInt(binding.etPeriodK, intRange) && checkInt(binding.etPeriodD, intRange)
    }

    /**
     * Fields whose text does not parse as Int keep the default periods.
     */
    override fun getState(): StcSlowState {
        return StcSlowState.getDefault().also {
            it.timePeriodK = binding.etPeriodK.text?.toString()?.toIntOrNull() ?: it.timePeriodK
            it.timePeriodD = binding.etPeriodD.text?.toString()?.toIntOrNull() ?: it.timePeriodD
        }
    }

    override fun setState(configs: StcSlowState?) {
        configs?.let {
            binding.etPeriodK.setText(it.timePeriodK.toString())
            binding.etPeriodD.setText(it.timePeriodD.toString())
        }
    }
}
