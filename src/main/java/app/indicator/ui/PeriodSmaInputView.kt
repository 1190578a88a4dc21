/*
 * Edits a period, an SMA period and a show-SMA flag for a WillPrState. setState copies a state
 * into the two fields and the checkbox, isDataValid checks both periods as integers in 1..9999,
 * and getState builds a fresh default state overwritten with whatever text parses. Clicks and
 * focus on either field go through the base class to its listener.
 */
package app.indicator.ui

import app.indicator.state.WillPrState

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.style.TiConfigurationPopupSettingContentStyle
import app.ui.tag.EditTextTag
import databinding.PeriodSmaInputBinding

/**
 * UI settings for one input period with its SMA
 */
internal class PeriodSmaInputView(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) :
    BaseTiInputView<WillPrState>(context, attrs, defStyleAttr) {

    /**
     * The period field's tag references the SMA field and the SMA field's tag holds null; both
     * send focus and clicks to this view and have the soft keyboard disabled.
     */
    private val binding =
        PeriodSmaInputBinding.inflate(LayoutInflater.from(context), this, true).apply {
            // EditText pair
            etPeriod.tag = EditTextTag(etPeriodSma)
            etPeriodSma.tag = EditTextTag(null)
            etPeriod.onFocusChangeListener = this@PeriodSmaInputView
            etPeriodSma.onFocusChangeListener = this@PeriodSmaInputView
            etPeriod.setOnClickListener(this@PeriodSmaInputView)
            etPeriodSma.setOnClickListener(this@PeriodSmaInputView)
            tvShowSma.delegateView = cbShowSma
            hideSoftInput(etPeriod, etPeriodSma)
            clearFocus()
        }

    override fun internalSetChartStyle(value: TiConfigurationPopupSettingContentStyle?) {
        value?.let {
            binding.root.setBackgroundColor(it.backgroundColor)
            binding.tvTitle.setTextColor(it.titleColor)
            binding.tvPeriodLabel.setTextColor(it.textColor)
            binding.tvPeriodSmaLabel.setTextColor(it.textColor)
            binding.etPeriod.setTextColor(it.textColor)
            binding.etPeriodSma.setTextColor(it.textColor)
            binding.etPeriod.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etPeriodSma.background?.colorFilter = PorterDuffColorFilter(it.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.tvShowSma.setTextColor(it.textColor)

            // setButtonDrawable returns Unit, so the let result is non-null whenever
            // checkBoxDrawable is set and the tint list is skipped; the tint applies only without
            // a drawable.
            it.checkBoxDrawable?.toInt()?.let { res -> binding.cbShowSma.setButtonDrawable(res) } ?: it.checkBoxTint?.let { stateList ->
                CompoundButtonCompat.setButtonTintList(binding.cbShowSma, stateList)
            }
        }
    }

    override fun isDataValid(): Boolean {
        val defaultRange = intArrayOf(1, 9999)
        // && stops at the first invalid field, so only one warning shows at a time.
        return checkInt(binding.etPeriod, defaultRange) && checkInt(binding.etPeriodSma, defaultRange)
    }

    override fun getState(): WillPrState {
        return WillPrState.getDefault().also {
            // Text that does not parse as Int, such as an empty field, keeps the default's value,
            // not the value last passed to setState.
            it.timePeriod = binding.etPeriod.text?.toString()?.toIntOrNull() ?: it.timePeriod
            it.timePeriodSMA = binding.etPeriodSma.text?.toString()?.toIntOrNull() ?: it.timePeriodSMA
            it.isShowSMA = binding.cbShowSma.isChecked
        }
    }

    /**
     * A null state leaves the fields and the checkbox as they are.
     */
    override fun setState(configs: WillPrState?) {
        configs?.let {
            binding.etPeriod.setText(it.timePeriod.toString())
            binding.etPeriodSma.setText(it.timePeriodSMA.toString())
            binding.cbShowSma.isChecked = it.isShowSMA
        }
    }
}
