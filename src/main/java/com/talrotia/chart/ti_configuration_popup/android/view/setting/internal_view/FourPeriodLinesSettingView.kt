/*
 * Edits four period values and four show-line flags as an SmaState. Reading state starts from
 * SmaState.defaults.getDefault() and overlays the four EditTexts and CheckBoxes. Setting it copies
 * a non-null state back into those widgets, and the view keeps no state object of its own. The
 * init block links each period field to the next through its tag, routes clicks and focus gains to
 * the base class handlers, stops the soft keyboard from opening on focus, and clears focus.
 * isDataValid checks the fields in order and stops at the first one outside 1..9999.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.SmaSettingBinding
import app.indicator.state.SmaState
import tag.DelegateTag
import ui.popup.style.SettingContentStyle

/**
 * 多線型 參數設定 View
 */
class FourPeriodLinesSettingView constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<SmaState>(context, attrs, defStyleAttr) {


    private val binding = SmaSettingBinding.inflate(LayoutInflater.from(context), this, true)


    /**
     * Never returns null. Text that is empty or not an integer falls back to the default period:
     * "" or "12.5" in etSmaTwo leaves timePeriod2 at its default. Call isDataValid first to catch
     * such input.
     */
    override var state: SmaState?
        get() {
            val result = SmaState.defaults.getDefault()
            result.timePeriod1 = binding.etSmaOne.text?.toString()?.toIntOrNull() ?: result.timePeriod1
            result.timePeriod2 = binding.etSmaTwo.text?.toString()?.toIntOrNull() ?: result.timePeriod2
            result.timePeriod3 = binding.etSmaThree.text?.toString()?.toIntOrNull() ?: result.timePeriod3
            result.timePeriod4 = binding.etSmaFour.text?.toString()?.toIntOrNull() ?: result.timePeriod4
            result.showLine1 = binding.cbSmaOne.isChecked
            result.showLine2 = binding.cbSmaTwo.isChecked
            result.showLine3 = binding.cbSmaThree.isChecked
            result.showLine4 = binding.cbSmaFour.isChecked

            return result
        }
        set(value) {
            // A null value leaves every widget unchanged.
            value?.also { newState ->
                binding.cbSmaOne.isChecked = newState.showLine1
                binding.cbSmaTwo.isChecked = newState.showLine2
                binding.cbSmaThree.isChecked = newState.showLine3
                binding.cbSmaFour.isChecked = newState.showLine4
                binding.etSmaOne.setText(newState.timePeriod1.toString())
                binding.etSmaTwo.setText(newState.timePeriod2.toString())
                binding.etSmaThree.setText(newState.timePeriod3.toString())
                binding.etSmaFour.setText(newState.timePeriod4.toString())
            }
        }


    init {
        // Each period field's tag wraps the field that follows it, in order; the last field wraps
        // null.
        binding.etSmaOne.tag = DelegateTag(binding.etSmaTwo)
        binding.etSmaTwo.tag = DelegateTag(binding.etSmaThree)
        binding.etSmaThree.tag = DelegateTag(binding.etSmaFour)
        binding.etSmaFour.tag = DelegateTag(null)

        // Registering this view lets the base class onFocusChange and onClick report these fields
        // to tiSettingViewListener.
        binding.etSmaOne.onFocusChangeListener = this
        binding.etSmaTwo.onFocusChangeListener = this
        binding.etSmaThree.onFocusChangeListener = this
        binding.etSmaFour.onFocusChangeListener = this

        binding.etSmaOne.setOnClickListener(this)
        binding.etSmaTwo.setOnClickListener(this)
        binding.etSmaThree.setOnClickListener(this)
        binding.etSmaFour.setOnClickListener(this)

        // Each label gets the CheckBox of its own line as its delegateView.
        binding.tvSmaOne.delegateView = binding.cbSmaOne
        binding.tvSmaTwo.delegateView = binding.cbSmaTwo
        binding.tvSmaThree.delegateView = binding.cbSmaThree
        binding.tvSmaFour.delegateView = binding.cbSmaFour

        // Keyboard suppression is applied to all four fields before clearFocus removes any focus
        // from this view.
        hideSoftInput(binding.etSmaOne, binding.etSmaTwo, binding.etSmaThree, binding.etSmaFour)
        clearFocus()
    }

    /**
     * Called from the base style setter; a null style changes nothing here.
     */
    override fun internalSetChartStyle(style: SettingContentStyle?) {
        style?.also { s ->
            binding.root.setBackgroundColor(s.backgroundColor)
            //theme
            binding.tvTitle.setTextColor(s.titleColor)
            binding.tvSmaOne.setTextColor(s.textColor)
            binding.tvSmaTwo.setTextColor(s.textColor)
            binding.tvSmaThree.setTextColor(s.textColor)
            binding.tvSmaFour.setTextColor(s.textColor)

            // A drawable takes priority. also returns the non-null value, so the tint branch after
            // ?: runs only when checkBoxDrawable is null.
            s.checkBoxDrawable?.toInt()?.also {
                binding.cbSmaOne.setButtonDrawable(it)
                binding.cbSmaTwo.setButtonDrawable(it)
                binding.cbSmaThree.setButtonDrawable(it)
                binding.cbSmaFour.setButtonDrawable(it)
            } ?: s.checkBoxTint?.also {
                CompoundButtonCompat.setButtonTintList(binding.cbSmaOne, it)
                CompoundButtonCompat.setButtonTintList(binding.cbSmaTwo, it)
                CompoundButtonCompat.setButtonTintList(binding.cbSmaThree, it)
                CompoundButtonCompat.setButtonTintList(binding.cbSmaFour, it)
            }


            binding.etSmaOne.setTextColor(s.textColor)
            binding.etSmaTwo.setTextColor(s.textColor)
            binding.etSmaThree.setTextColor(s.textColor)
            binding.etSmaFour.setTextColor(s.textColor)
            // MULTIPLY tints each field's background by editTextBackgroundColor; a field without a
            // background is skipped.
            binding.etSmaOne.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etSmaTwo.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etSmaThree.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
            binding.etSmaFour.background?.colorFilter =
                PorterDuffColorFilter(s.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)


        }
    }

    override fun isDataValid(): Boolean {
        // The bounds are inclusive. && stops at the first invalid field, so only that field gets
        // the Toast and the focus.
        val range = intArrayOf(1, 9999)
        return checkInt(binding.etSmaOne, range)
                && checkInt(binding.etSmaTwo, range)
                && checkInt(binding.etSmaThree, range)
                && checkInt(binding.etSmaFour, range)
    }


}
