/*
 * Edits the SMA period and show-SMA flag of a VolState through one integer field and a checkbox,
 * with validation, focus and click handling taken from the base class.
 */
package app.indicator.ui

import app.indicator.state.VolState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag
import databinding.SmaInputBinding

internal class SmaInputView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseTiInputView<VolState>(context, attrs, defStyleAttr) {

    /**
     * The single field's tag holds no partner; the field reports clicks and focus to this view and
     * has the soft keyboard disabled.
     */
    private val binding =
        SmaInputBinding.inflate(LayoutInflater.from(context), this, true).apply {
            etPeriodSma.tag = EditTextTag(null)
            etPeriodSma.onFocusChangeListener = this@SmaInputView
            etPeriodSma.setOnClickListener(this@SmaInputView)
            tvShowSma.delegateView = cbShowSma
            hideSoftInput(etPeriodSma)
            clearFocus()
        }

    override fun internalSetChartStyle(value: TiConfigurationPopupSettingContentStyle?) {
        value?.let {
            binding.root.setBackgroundColor(it.backgroundColor)
            binding.tvTitle.setTextColor(it.titleColor)
            binding.tvPeriodSmaLabel.setTextColor(it.textColor)
            binding.etPeriodSma.setTextColor(it.textColor)
            binding.etPeriodSma.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.tvShowSma.setTextColor(it.textColor)

            // A checkbox drawable takes precedence; the tint list applies only when no drawable is
            // set.
            it.checkBoxDrawable?.toInt()?.let { res -> binding.cbShowSma.setButtonDrawable(res) } ?: it.checkBoxTint?.let { stateList ->
                CompoundButtonCompat.setButtonTintList(binding.cbShowSma, stateList)
            }
        }
    }

    /**
     * Accepts whole numbers from 1 to 9999 inclusive.
     */
    override fun isDataValid() = checkInt(binding.etPeriodSma, intArrayOf(1, 9999))

    /**
     * Starts from the default VolState, so an empty or unparsable field keeps the default period
     * rather than any earlier value.
     */
    override fun getState() = VolState.getDefault().also {
        it.timePeriodSMA = binding.etPeriodSma.text?.toString()?.toIntOrNull() ?: it.timePeriodSMA
        it.isShowSMA = binding.cbShowSma.isChecked
    }

    /**
     * Null leaves the views unchanged.
     */
    override fun setState(configs: VolState?) {
        configs?.let {
            binding.etPeriodSma.setText(it.timePeriodSMA.toString())
            binding.cbShowSma.isChecked = it.isShowSMA
        }
    }
}
