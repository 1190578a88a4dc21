/*
 * Edits a MultiLineState of four lines, each with an integer period field and a visibility
 * checkbox. The four period fields are tagged in a chain from one to four. Each routes focus and
 * clicks to this view, and each label gets its line's checkbox as delegate. Styling recolors
 * labels, fields and field backgrounds and themes all four checkboxes the same way. Reading state
 * starts from MultiLineState's defaults: periods fall back to a default when their text does not
 * parse, while visibility always comes straight from the checkboxes. Writing state sets checkboxes
 * and then fields, and ignores null.
 */
package com.talrotia.chart.ti_configuration_popup.android.view.setting.internal_view

import android.content.Context
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.util.AttributeSet
import android.view.LayoutInflater
import androidx.core.widget.CompoundButtonCompat
import app.chart.binding.EmaSettingBinding
import app.indicator.state.MultiLineState
import tag.EditTextDelegateTag
import ui.popup.style.SettingContentStyle

class MultiLineSettingView(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : BaseTiSettingView<MultiLineState>(context, attrs, defStyleAttr) {
    private val binding: EmaSettingBinding =
        EmaSettingBinding.inflate(LayoutInflater.from(context), this, true)

    init {
        // Each tag names the next period field. The fourth field holds null.
        binding.etEmaOne.tag = EditTextDelegateTag(binding.etEmaTwo)
        binding.etEmaTwo.tag = EditTextDelegateTag(binding.etEmaThree)
        binding.etEmaThree.tag = EditTextDelegateTag(binding.etEmaFour)
        binding.etEmaFour.tag = EditTextDelegateTag(null)

        // Focus changes and clicks on every period field are handled by this view itself.
        binding.etEmaOne.onFocusChangeListener = this
        binding.etEmaTwo.onFocusChangeListener = this
        binding.etEmaThree.onFocusChangeListener = this
        binding.etEmaFour.onFocusChangeListener = this

        binding.etEmaOne.setOnClickListener(this)
        binding.etEmaTwo.setOnClickListener(this)
        binding.etEmaThree.setOnClickListener(this)
        binding.etEmaFour.setOnClickListener(this)

        // Each label is given its own line's checkbox as delegate view, one for each of the four
        // lines.
        binding.tvEmaOne.setDelegateView(binding.cbEmaOne)
        binding.tvEmaTwo.setDelegateView(binding.cbEmaTwo)
        binding.tvEmaThree.setDelegateView(binding.cbEmaThree)
        binding.tvEmaFour.setDelegateView(binding.cbEmaFour)

        super.hideSoftInput(
            binding.etEmaOne,
            binding.etEmaTwo,
            binding.etEmaThree,
            binding.etEmaFour
        )
        // Focus is cleared only after all fields are registered and the keyboard is hidden.
        clearFocus()
    }

    override fun internalSetChartStyle(style: SettingContentStyle?) {
        // A null style leaves the current colors in place.
        if (style == null) {
            return
        }

        binding.root.setBackgroundColor(style.backgroundColor)
        binding.tvTitle.setTextColor(style.titleColor)
        binding.tvEmaOne.setTextColor(style.textColor)
        binding.tvEmaTwo.setTextColor(style.textColor)
        binding.tvEmaThree.setTextColor(style.textColor)
        binding.tvEmaFour.setTextColor(style.textColor)

        // The drawable takes precedence for all four checkboxes. The tint applies to them only
        // when no drawable is given.
        style.checkBoxDrawable?.let {
            binding.cbEmaOne.setButtonDrawable(it.toInt())
            binding.cbEmaTwo.setButtonDrawable(it.toInt())
            binding.cbEmaThree.setButtonDrawable(it.toInt())
            binding.cbEmaFour.setButtonDrawable(it.toInt())
        } ?: style.checkBoxTint?.let {
            CompoundButtonCompat.setButtonTintList(binding.cbEmaOne, it)
            CompoundButtonCompat.setButtonTintList(binding.cbEmaTwo, it)
            CompoundButtonCompat.setButtonTintList(binding.cbEmaThree, it)
            CompoundButtonCompat.setButtonTintList(binding.cbEmaFour, it)
        }

        binding.etEmaOne.setTextColor(style.textColor)
        binding.etEmaTwo.setTextColor(style.textColor)
        binding.etEmaThree.setTextColor(style.textColor)
        binding.etEmaFour.setTextColor(style.textColor)

        // One variable is reused to tint each of the four backgrounds in turn with MULTIPLY. A
        // null background is skipped.
        var mRes = binding.etEmaOne.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        mRes = binding.etEmaTwo.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        mRes = binding.etEmaThree.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
        mRes = binding.etEmaFour.background
        mRes?.colorFilter =
            PorterDuffColorFilter(style.editTextBackgroundColor, PorterDuff.Mode.MULTIPLY)
    }

    override fun isDataValid(): Boolean {
        // The bounds 1 and 9999 apply to every period. The checks run from field one to field four
        // and stop at the first failure.
        val range = intArrayOf(1, 9999)
        return checkInt(binding.etEmaOne, range) &&
                checkInt(binding.etEmaTwo, range) &&
                checkInt(binding.etEmaThree, range) &&
                checkInt(binding.etEmaFour, range)
    }

    override var state: MultiLineState?
        get() =
            MultiLineState.getDefault()
                .apply {
                    // Each period falls back on its own. For example, fields "5", "", "20" and "x"
                    // give timePeriod1 5, the default timePeriod2, timePeriod3 20 and the default
                    // timePeriod4.
                    val interval1 = binding.etEmaOne.text?.toString()?.toIntOrNull()
                    timePeriod1 = interval1 ?: timePeriod1

                    val interval2 = binding.etEmaTwo.text?.toString()?.toIntOrNull()
                    timePeriod2 = interval2 ?: timePeriod2

                    val interval3 = binding.etEmaThree.text?.toString()?.toIntOrNull()
                    timePeriod3 = interval3 ?: timePeriod3

                    val interval4 = binding.etEmaFour.text?.toString()?.toIntOrNull()
                    timePeriod4 = interval4 ?: timePeriod4

                    // Visibility has no fallback. An unchecked box always yields false, whatever
                    // the default holds.
                    isShowLine1 = binding.cbEmaOne.isChecked
                    isShowLine2 = binding.cbEmaTwo.isChecked
                    isShowLine3 = binding.cbEmaThree.isChecked
                    isShowLine4 = binding.cbEmaFour.isChecked
                }

        set(value) {
            // A null state returns at once, leaving checkboxes and fields as they were.
            val tempEma = value ?: return
            // The checkboxes are set before the period text. Both come straight from the given
            // state without any validation.
            binding.cbEmaOne.isChecked = tempEma.isShowLine1
            binding.cbEmaTwo.isChecked = tempEma.isShowLine2
            binding.cbEmaThree.isChecked = tempEma.isShowLine3
            binding.cbEmaFour.isChecked = tempEma.isShowLine4
            binding.etEmaOne.setText(tempEma.timePeriod1.toString())
            binding.etEmaTwo.setText(tempEma.timePeriod2.toString())
            binding.etEmaThree.setText(tempEma.timePeriod3.toString())
            binding.etEmaFour.setText(tempEma.timePeriod4.toString())
        }

}
